package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

/**
 * Image listener of a NetworkImageView load: shows the loaded bitmap (and hands it to the view's
 * bitmap listener), the default image while loading, or the error image on failure.
 */
class NetworkImageListener implements ImageLoader.ImageListener {

    final NetworkImageView view;
    final boolean isInLayoutPass;

    NetworkImageListener(NetworkImageView view, boolean isInLayoutPass) {
        this.view = view;
        this.isInLayoutPass = isInLayoutPass;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (view.errorImageId != 0) {
            view.setImageResource(view.errorImageId);
        }
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // An immediate answer inside a layout pass must not call requestLayout(); it is posted to
        // run after the pass instead.
        if (isImmediate && isInLayoutPass) {
            view.post(new DeferredResponse(this, response));
            return;
        }

        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            if (view.bitmapListener != null) view.bitmapListener.onBitmap(bitmap);
        } else if (view.defaultImageId != 0) {
            view.setImageResource(view.defaultImageId);
        }
    }

    /** Delivers an immediate response once the layout pass is over. */
    static final class DeferredResponse implements Runnable {
        final NetworkImageListener listener;
        final ImageLoader.ImageContainer response;

        DeferredResponse(NetworkImageListener listener, ImageLoader.ImageContainer response) {
            this.listener = listener;
            this.response = response;
        }

        @Override
        public void run() {
            listener.onResponse(response, false);
        }
    }
}
