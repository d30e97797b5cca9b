package com.selbelix.engine.helpers;

import android.view.animation.Animation;

class ResetSpinnerListener implements Animation.AnimationListener {

    final CircleImageView view;

    ResetSpinnerListener(CircleImageView view) {
        this.view = view;
    }

    /**
     * On end, the flag is cleared first, then rotateNext runs, then the bitmap provider hears the
     * swipe ended, as after a swipe by hand.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        view.isAnimating = false;
        view.rotateNext();
        view.bitmapProvider.onSwipeEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
