/*
 * View animation that recolours an ImageView by blending saturation between two values. Each frame
 * applies a fresh ColorMatrixColorFilter.
 */
package com.selbelix.engine.helpers;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class SaturationAnimation extends Animation {
	private ImageView imageView;
	private float fromSaturation;
	private float toSaturation;
	
	public SaturationAnimation(ImageView iv, float fromSaturation, float toSaturation) {
		this.imageView = iv;
		this.fromSaturation = fromSaturation;
		this.toSaturation = toSaturation;
	}

	/**
	 * With ColorMatrix.setSaturation, 0 gives grayscale and 1 leaves colours unchanged.
	 */
	public static ColorFilter createSaturationFilter(float sat) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(sat);
		return new ColorMatrixColorFilter(cm);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend: from 0 to 1 at interpolatedTime 0.25 gives saturation 0.25.
		ColorFilter filter = createSaturationFilter(fromSaturation +
				(toSaturation - fromSaturation)*interpolatedTime);
		imageView.setColorFilter(filter);
	}
}
