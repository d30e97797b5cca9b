/*
 * Volley listener for a single image request. It removes the request's pendingRequests entry, then
 * either sets the bitmap on the view and notifies the callback, or sends the bitmap through the
 * transformation, whose ForwardingListener sets and notifies instead. Errors skip the view and
 * report only the cause to the callback.
 */
package com.selbelix.engine.asset;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selbelix.engine.helpers.BitmapTransformation;

class ViewResponseListener implements ImageLoader.ImageListener {

    final AssetLoader loader;
    final ImageView view;
    final BitmapTransformation transform;
    final ImageCallback callback;
    final Object tag;

    ViewResponseListener(AssetLoader loader, ImageView view, BitmapTransformation transform, ImageCallback callback, Object tag) {

        this.loader = loader;
        this.view = view;
        this.transform = transform;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * For a request not in memory, Volley first calls this synchronously with a null bitmap; that
     * call only clears the map entry and leaves the view unchanged.
     */
    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        // forget the request now
        loader.pendingRequests.remove(view);

        if (response.getBitmap() != null) {

            // set the bitmap directly unless it has to be transformed first
            if (view != null && transform == null)
                view.setImageBitmap(response.getBitmap());

            // With a transformation, neither the view nor the callback sees the raw bitmap; the
            // ForwardingListener delivers the transformed one.
            if (transform != null) {

                transform.transform(response.getBitmap(), new ForwardingListener(this), tag);

            } else if (callback != null) {

                callback.onSuccess(response.getBitmap(), tag);

            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // The callback gets the error's cause, which can be null when Volley recorded no
        // underlying exception.
        loader.pendingRequests.remove(view);

        if (callback != null)
            callback.onFailure(error.getCause(), tag);
    }
}
