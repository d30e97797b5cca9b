/*
 * Animator update listener that makes the slider recompute its position on each frame, keeping the
 * slider in step with a running ValueAnimator.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SliderUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final ShippingAndPaymentsSlider slider;

	SliderUpdateListener(ShippingAndPaymentsSlider slider) {
		this.slider = slider;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Forwards every animator frame to the slider's updateSliderPosition.
		slider.updateSliderPosition();
	}
}
