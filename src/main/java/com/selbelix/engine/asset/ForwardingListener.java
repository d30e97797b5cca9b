/*
 * Sits between a bitmap transformation and its request: the transformed bitmap is set on the
 * parent's view when both exist, then both outcomes are passed to the parent's callback with the
 * tag.
 */
package com.selbelix.engine.asset;

import android.graphics.Bitmap;

class ForwardingListener implements ImageCallback {

    final ViewResponseListener parent;

    ForwardingListener(ViewResponseListener parent) {

        this.parent = parent;
    }

    @Override
    public void onSuccess(Bitmap bmp, Object tag) {

        if (parent.view != null && bmp != null)
            parent.view.setImageBitmap(bmp);

        if (parent.callback != null)
            parent.callback.onSuccess(bmp, tag);
    }

    @Override
    public void onFailure(Throwable t, Object tag) {

        if (parent.callback != null)
            parent.callback.onFailure(t, tag);
    }
}
