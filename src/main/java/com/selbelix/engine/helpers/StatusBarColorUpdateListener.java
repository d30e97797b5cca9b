/*
 * On each animation frame, mixes the start and end colors by the animator's current float value
 * and sets the window's status bar color to the result.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.view.Window;

final class StatusBarColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int startColor;
    final int endColor;
    final Window window;

    StatusBarColorUpdateListener(int startColor, int endColor, Window window) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.window = window;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce float values, because the value is cast to Float.
        Float f = (Float) animator.getAnimatedValue();
        int blended = AnimationUtils2.blendColors(startColor, endColor, f);
        window.setStatusBarColor(blended);
    }
}
