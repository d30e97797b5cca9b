/*
 * Forwards each frame of a float ValueAnimator to the drawer toggle as a slide offset, so the
 * toggle animates without the drawer being dragged.
 */
package com.selbelix.engine.modules.root;

import android.animation.ValueAnimator;

class DrawerSlideAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final SideMenuTabBarController controller;
    DrawerSlideAnimatorListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values, or this cast throws.
        float f = ((Float)valueAnimator.getAnimatedValue());
        controller.drawerToggle.onDrawerSlide(controller.drawerLayout, f);
    }
}
