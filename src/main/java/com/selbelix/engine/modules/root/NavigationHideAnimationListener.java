/*
 * When the popup's hide animation ends, hides the popup container and tells its first child, a
 * NavigationController, that it has disappeared.
 */
package com.selbelix.engine.modules.root;

import android.view.View;
import android.view.animation.Animation;

import com.selbelix.engine.controllers.NavigationController;

class NavigationHideAnimationListener implements Animation.AnimationListener {
    final SideMenuTabBarController controller;
    NavigationHideAnimationListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also removes the container from layout, not just from view.
        controller.popupContainer.setVisibility(View.GONE);
        // The child-count check skips the call when the container is empty. The first child is
        // cast, so any other view type there throws.
        if(controller.popupContainer.getChildCount()>0)
            ((NavigationController)controller.popupContainer.getChildAt(0)).handleDisappear();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
