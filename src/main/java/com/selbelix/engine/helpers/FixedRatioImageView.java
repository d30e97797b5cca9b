/*
 * Keeps the view's sides in a fixed proportion. When the parent fixes only one dimension,
 * onMeasure derives the other from aspectRatio and passes both to ImageView as exact sizes. If
 * both dimensions or neither are exact, the specs pass through unchanged.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedRatioImageView extends ImageView {

	/**
	 * Height divided by width; the default of 1 gives a square.
	 */
	public float aspectRatio = 1f;
	
	public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedRatioImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// if exact width is given, our height is the adjusted width
		if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For example, an exact width of 300 with aspectRatio 0.5 gives an exact height of
			// 150.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width*aspectRatio), MeasureSpec.EXACTLY);
		}

		// if exact height is given, our width is the adjusted height
		if (heightMode == MeasureSpec.EXACTLY  && widthMode != MeasureSpec.EXACTLY) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// For example, an exact height of 150 with aspectRatio 0.5 gives an exact width of
			// 300.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height/aspectRatio), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
