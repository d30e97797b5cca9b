package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class MallRefreshUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final MallOptionsMenu menu;

    MallRefreshUpdateListener(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animation frame repositions the content.
        menu.updateContentPosition();
    }
}
