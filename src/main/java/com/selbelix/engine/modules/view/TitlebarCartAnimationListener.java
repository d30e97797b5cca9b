/*
 * Chains two animations on the title bar cart button: when the first ends, the scale animation
 * given at construction starts on the cart icon.
 */
package com.selbelix.engine.modules.view;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class TitlebarCartAnimationListener implements Animation.AnimationListener {
    final BasicTitlebarCartButton owner;
    final ScaleAnimation animation;

    TitlebarCartAnimationListener(BasicTitlebarCartButton button,
                                  ScaleAnimation scaleAnimation) {
        owner = button;
        animation = scaleAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // The stored scale animation is used, not the anim argument, so this listener can be
        // attached to a different first animation.
        owner.cartIcon.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
