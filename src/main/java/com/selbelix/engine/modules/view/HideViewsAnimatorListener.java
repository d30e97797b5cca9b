/*
 * Hides a quilt cell's tool bar and info button once its animator ends, so both stay visible for
 * the whole animation.
 */
package com.selbelix.engine.modules.view;

import android.animation.Animator;
import android.view.View;

class HideViewsAnimatorListener implements Animator.AnimatorListener {
    final QuiltView.CellView owner;

    HideViewsAnimatorListener(QuiltView.CellView cellView) {
        owner = cellView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.toolBar.setVisibility(View.GONE);
        owner.infoButton.setVisibility(View.GONE);
    }

    /**
     * A cancel needs no work here, because Animator also calls onAnimationEnd after a cancel, and
     * that hides the views.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
