/*
 * Finishes a background cross-fade in the gallery. It flips which of the two backgrounds counts as
 * current, hides the second background when the first takes over, and drops the outgoing view's
 * bitmap.
 */
package com.selbelix.engine.modules.view;

import android.view.View;
import android.view.animation.Animation;

class GallerySwapAnimationListener implements Animation.AnimationListener {
    final BlurImageGalleryView owner;

    GallerySwapAnimationListener(BlurImageGalleryView view) {
        owner = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flip happens at the end of the animation, so showingSecond still points at the old
        // view while it runs.
        owner.showingSecond = !owner.showingSecond;

        // When the first background becomes current, the second one is hidden.
        if (!owner.showingSecond) {
            owner.imgBackground2.setVisibility(View.GONE);
        }

        // The outgoing view loses both its image and its stored bitmap reference, so only the
        // shown bitmap stays held.
        if (owner.showingSecond) {
            owner.imgBackground1.setImageBitmap(null);
            if (owner.cachedBitmap != null) {
                owner.cachedBitmap = null;
            }
        } else {
            owner.imgBackground2.setImageBitmap(null);
            if (owner.spareBitmap != null) {
                owner.spareBitmap = null;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
