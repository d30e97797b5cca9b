package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class MallLayoutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MallOptionsMenu menu;

    MallLayoutUpdateListener(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame repositions the content.
        menu.updateContentPosition();
    }
}
