/*
 * Puts the view pager back at zero vertical translation once an animation finishes; start, cancel
 * and repeat callbacks do nothing.
 */
package com.selbelix.engine.modules.root;

import android.animation.Animator;

class ResetTranslationAnimatorListener implements Animator.AnimatorListener {
    final SideMenuTabBarController controller;
    ResetTranslationAnimatorListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so the reset happens even when the
        // animation is cut short.
        controller.viewPager.setTranslationY(0);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
