/*
 * Drives the visualizer drawable's level from an integer ValueAnimator and redraws the visualizer
 * button on each frame.
 */
package com.selbelix.engine.modules.root;

import android.animation.ValueAnimator;

class SideMenuLevelUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SideMenuTabBarController controller;
    SideMenuLevelUpdateListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must yield Integer values; Android drawable levels run from 0 to 10000.
        controller.visualizerDrawable.setLevel((Integer)valueAnimator.getAnimatedValue());
        // Invalidating the hosting button makes it redraw with the new level.
        controller.btnShowVisualizer.invalidate();
    }
}
