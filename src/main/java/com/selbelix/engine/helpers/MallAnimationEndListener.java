package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class MallAnimationEndListener extends AnimatorListenerAdapter{
    final MallOptionsMenu menu;

    MallAnimationEndListener(MallOptionsMenu menu)
    {
        this.menu = menu;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // From then on, the metadata receiver only marks the menu ready. Android also reaches this
        // after a cancel.
        menu.wasMoved = true;
    }
}
