package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SliderValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final ShippingAndPaymentsSlider slider;

	SliderValueUpdateListener(ShippingAndPaymentsSlider slider) {
		this.slider = slider;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Like SliderUpdateListener, this forwards each animator frame to updateSliderPosition.
		slider.updateSliderPosition();
	}
}
