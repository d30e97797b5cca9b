/*
 * Hides the quilt's overlay once an animation finishes. Android also calls onAnimationEnd after a
 * cancel, so a cancelled animation hides the overlay too. The other callbacks do nothing.
 */
package com.selbelix.engine.modules.view;

import android.animation.Animator;
import android.view.View;

class QuiltAnimatorListener implements Animator.AnimatorListener {
    final QuiltView view;

    QuiltAnimatorListener(QuiltView quiltView) {
        this.view = quiltView;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
