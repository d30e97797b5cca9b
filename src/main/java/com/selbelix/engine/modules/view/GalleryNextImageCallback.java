/*
 * Puts the next blurred image into the incoming image view, starts the transition, and keeps the
 * bitmap in the slot of the view that received it.
 */
package com.selbelix.engine.modules.view;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

class GalleryNextImageCallback implements ImageCallback {
    final BlurImageGalleryView owner;

    GalleryNextImageCallback(BlurImageGalleryView view) {
        owner = view;
    }

    @Override
    public void onSuccess(Bitmap bitmap, Object index) {
        owner.getNextImageView().setImageBitmap(bitmap);
        owner.transitionToNext();
        // Swiping is enabled again only after transitionToNext.
        owner.swipeEnabled = true;

        // The slots are swapped relative to the current-image callback, because this bitmap went
        // to the next view and not the current one.
        if (owner.showingSecond) {
            owner.cachedBitmap = bitmap;
        } else {
            owner.spareBitmap = bitmap;
        }
    }

    @Override
    public void onFailure(Throwable e, Object index) {
        // Swiping is re-enabled on failure as well, so a failed load cannot leave the gallery
        // unable to swipe.
        owner.swipeEnabled = true;
    }
}
