/*
 * Finishes hiding the notification container by setting it to GONE once the hide animation ends,
 * so it also leaves the layout.
 */
package com.selbelix.engine.modules.root;

import android.animation.Animator;
import android.view.View;

class SideMenuHideAnimatorListener implements Animator.AnimatorListener {
    final SideMenuTabBarController controller;
    SideMenuHideAnimatorListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after onAnimationCancel, so the container ends up gone
        // even if the animation is cancelled.
        controller.notificationContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
