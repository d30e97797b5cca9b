/*
 * Sets the tab strip to GONE once its hide animation ends, so it stops taking layout space; start,
 * cancel and repeat callbacks do nothing.
 */
package com.selbelix.engine.modules.root;

import android.animation.Animator;
import android.view.View;

class ViewHideAnimatorListener implements Animator.AnimatorListener {
    final SideMenuTabBarController controller;
    ViewHideAnimatorListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Also runs after a cancel, because Android calls onAnimationEnd after onAnimationCancel.
        controller.tabStrip.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
