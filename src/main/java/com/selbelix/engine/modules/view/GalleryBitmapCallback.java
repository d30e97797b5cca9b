/*
 * Shows a loaded blurred bitmap in the gallery's current image view, stores it in the slot paired
 * with that view, then reveals the gallery.
 */
package com.selbelix.engine.modules.view;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

class GalleryBitmapCallback implements ImageCallback {
    final GalleryImageLoadCallback parent;

    GalleryBitmapCallback(GalleryImageLoadCallback loadCallback) {
        parent = loadCallback;
    }

    @Override
    public void onSuccess(Bitmap bitmap, Object index) {
        parent.owner.getCurrentImageView().setImageBitmap(bitmap);

        // cachedBitmap pairs with the first background and spareBitmap with the second, matching
        // what the swap listener clears.
        if (parent.owner.showingSecond) {
            parent.owner.spareBitmap = bitmap;
        } else {
            parent.owner.cachedBitmap = bitmap;
        }

        parent.owner.reveal();
    }

    /**
     * A failure leaves the view unchanged and does not reveal the gallery.
     */
    @Override
    public void onFailure(Throwable e, Object index) {
    }
}
