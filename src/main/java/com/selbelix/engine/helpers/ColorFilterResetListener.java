/*
 * Removes any colour filter from the image view when an animation ends, so a filter applied during
 * the animation does not stay on the finished image.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.widget.ImageView;

final class ColorFilterResetListener implements Animator.AnimatorListener {
  final ImageView view;

  ColorFilterResetListener(ImageView view) {
    this.view = view;
  }

  @Override public void onAnimationStart(Animator animation) {

  }

  @Override public void onAnimationEnd(Animator animation) {
    view.setColorFilter(null);
  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {

  }
}
