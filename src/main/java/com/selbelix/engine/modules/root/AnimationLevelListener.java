/*
 * Forwards each animated integer to the level of the controller's visualizer drawable, then
 * invalidates the visualizer button so it redraws at that level.
 */
package com.selbelix.engine.modules.root;

import android.animation.ValueAnimator;

class AnimationLevelListener implements ValueAnimator.AnimatorUpdateListener {
    final SideMenuTabBarController controller;
    AnimationLevelListener(SideMenuTabBarController controller)
    {
        super();
        this.controller=controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.visualizerDrawable.setLevel((Integer)animation.getAnimatedValue());
        controller.btnShowVisualizer.invalidate();
    }
}
