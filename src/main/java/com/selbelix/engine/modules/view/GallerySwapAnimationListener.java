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

    /**
     * Flips which view is showing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        owner.showingPrimary = !owner.showingPrimary;

        // When secondary becomes current, the primary view is hidden.
        if (!owner.showingPrimary) {
            owner.primaryImageView.setVisibility(View.GONE);
        }

        // The view that is no longer shown drops its image, and its bitmap field is cleared, so
        // only the visible image stays referenced.
        if (owner.showingPrimary) {
            owner.secondaryImageView.setImageBitmap(null);
            if (owner.secondaryBitmap != null) {
                owner.secondaryBitmap = null;
            }
        } else {
            owner.primaryImageView.setImageBitmap(null);
            if (owner.primaryBitmap != null) {
                owner.primaryBitmap = null;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
