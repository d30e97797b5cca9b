/*
 * Listener that restarts the slider's arrow animation. Each time the animation ends, it posts a
 * SliderRestartRunnable on the slider, and 300 ms later that runnable calls startArrowAnimation.
 */
package com.selbelix.engine.helpers;

import android.view.animation.Animation;

class SliderAnimationListener implements Animation.AnimationListener {
	final ShippingAndPaymentsSlider slider;

	SliderAnimationListener(ShippingAndPaymentsSlider slider) {
		this.slider = slider;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Invoke an animation restart from the UI thread (after 300 ms)
		slider.postDelayed(new SliderRestartRunnable(this), 300);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
