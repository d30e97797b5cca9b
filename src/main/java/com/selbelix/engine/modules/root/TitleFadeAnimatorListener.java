/*
 * Second half of a toolbar title change. When the fade-out ends, it sets the stored title text and
 * fades both the title and the visualizer button back in over 300 ms.
 */
package com.selbelix.engine.modules.root;

import android.animation.Animator;

class TitleFadeAnimatorListener implements Animator.AnimatorListener {
    final SideMenuTabBarController controller;
    final String title;
    TitleFadeAnimatorListener(SideMenuTabBarController sideMenuTabBarController, String str) {
        this.controller = sideMenuTabBarController;
        this.title = str;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        controller.toolbarTitle.setText(title);
        // Starting at alpha 0 keeps the new text from flashing at full opacity before the fade-in.
        controller.toolbarTitle.setAlpha(0);
        // A view's animate() object and its listener persist. Clearing the listener stops a
        // listener set on this title's animator from running again when the fade-in ends.
        controller.toolbarTitle.animate().setDuration(300).alpha(1).setListener(null);

        controller.btnShowVisualizer.animate().alpha(1).setDuration(300);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
