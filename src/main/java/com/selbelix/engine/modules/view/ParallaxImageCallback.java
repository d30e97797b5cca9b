/*
 * Places a loaded category image into its row holder, but only if the holder is still bound to the
 * item the request was made for, and then fades the image in.
 */
package com.selbelix.engine.modules.view;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.helpers.MaterialDesignImageAnimator;

class ParallaxImageCallback implements ImageCallback {
    final CategoryParallaxView.CategoryAdapter owner;
    final CategoryParallaxView.CategoryViewHolder holder;

    ParallaxImageCallback(CategoryParallaxView.CategoryAdapter adapter, CategoryParallaxView.CategoryViewHolder viewHolder) {
        owner = adapter;
        holder = viewHolder;
    }

    @Override
    public void onSuccess(Bitmap bitmap, Object tag) {
        // Both pending handles are cleared on every success, even when the tag turns out to be
        // stale.
        holder.imageRequest = null;
        holder.colorizeTask = null;

        // This is a reference comparison: a recycled holder bound to another item ignores an older
        // request's image.
        if (tag == holder.boundItemId) {
            long elapsed = System.currentTimeMillis() - holder.lastBindTime;

            // only animate images that took noticeably long to arrive
            if (elapsed > 150) {
                // For example, an image arriving 400 ms after binding animates over 1500 ms, while
                // one arriving after 100 ms does not.
                MaterialDesignImageAnimator.animateDesaturation(holder.backgroundImage, 1500);
            }

            // Alpha drops to 0 now and returns to 1 in the posted run.
            holder.backgroundImage.setAlpha(0f);
            holder.backgroundImage.setImageBitmap(bitmap);
            owner.parallaxView.post(new ParallaxFadeInRunnable(this));
        }
    }

    @Override
    public void onFailure(Throwable e, Object tag) {
    }
}
