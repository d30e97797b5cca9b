/*
 * On every animator frame, applies the filter object's current colour filter to the image view
 * again, so the view always shows the matrix the animation has reached.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.widget.ImageView;

final class ColorMatrixUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final ImageView view;
  final MaterialDesignImageAnimator.AnimateColorMatrixColorFilter filter;

  ColorMatrixUpdateListener(ImageView view,
      MaterialDesignImageAnimator.AnimateColorMatrixColorFilter filter) {
    this.view = view;
    this.filter = filter;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    view.setColorFilter(filter.getColorFilter());
  }
}
