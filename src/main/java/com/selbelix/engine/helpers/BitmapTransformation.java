package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selbelix.engine.asset.ImageCallback;

/**
 * Base of the bitmap transforms applied to loaded images. Subclasses override transform(Bitmap);
 * transform(Bitmap, ImageCallback, Object) runs it off the main thread and hands the result, with
 * the caller's tag, to the callback on the main thread. cancel drops a result that has not been
 * delivered yet.
 */
public abstract class BitmapTransformation {

    private TransformTask task;

    /**
     * Runs on a background thread. Returns the transformed bitmap, or null when there is none.
     */
    protected abstract Bitmap transform(Bitmap bitmap);

    /**
     * Starts the transform. A transform that throws is reported through onFailure.
     */
    public void transform(Bitmap bitmap, ImageCallback callback, Object tag) {
        task = new TransformTask(this, callback, tag);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }

    /**
     * Returns false when nothing was running or the result was already delivered.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        TransformTask running = task;
        task = null;
        return running != null && running.cancel(mayInterruptIfRunning);
    }

    private static class TransformTask extends AsyncTask<Bitmap, Void, Bitmap> {

        final BitmapTransformation owner;
        final ImageCallback callback;
        final Object tag;
        Throwable error;

        TransformTask(BitmapTransformation owner, ImageCallback callback, Object tag) {
            this.owner = owner;
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                return owner.transform(params[0]);
            } catch (RuntimeException | OutOfMemoryError e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (owner.task == this) owner.task = null;
            if (callback == null) return;

            if (error != null) {
                callback.onFailure(error, tag);
            } else {
                callback.onSuccess(result, tag);
            }
        }
    }
}
