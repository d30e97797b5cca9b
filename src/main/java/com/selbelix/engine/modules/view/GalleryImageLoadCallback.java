package com.selbelix.engine.modules.view;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

/**
 * Records one gallery image by its own index. Once all images have arrived, it loads the current
 * image into view.
 */
class GalleryImageLoadCallback implements ImageCallback {
    final BlurImageGalleryView owner;
    final int index;

    GalleryImageLoadCallback(BlurImageGalleryView view, int index) {
        owner = view;
        this.index = index;
    }

    @Override
    public void onSuccess(Bitmap bitmap, Object index) {
        // The slot comes from the constructor index, not the callback argument. This write happens
        // outside the lock.
        owner.bitmaps[this.index] = bitmap;

        synchronized (owner) {
            // The count is only raised on success. If any image fails, pageIndex never reaches
            // bitmaps.length and the gallery never starts.
            owner.pageIndex++;

            // once every image has loaded, show the current one
            if (owner.pageIndex >= owner.bitmaps.length) {
                owner.circleImage.reloadBitmaps();
                owner.loadBlurred(owner.circleImage.getCurrentIndex(), new GalleryBitmapCallback(this));
            }
        }
    }

    @Override
    public void onFailure(Throwable e, Object index) {
    }
}
