/*
 * When the animation ends, clears the view's isAnimating flag before calling its onSwipeComplete;
 * start and repeat events are ignored.
 */
package com.selbelix.engine.helpers;

import android.view.animation.Animation;

class HideSpinnerListener implements Animation.AnimationListener {
    final CircleImageView view;

    HideSpinnerListener(CircleImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.isAnimating = false;
        view.onSwipeComplete();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
