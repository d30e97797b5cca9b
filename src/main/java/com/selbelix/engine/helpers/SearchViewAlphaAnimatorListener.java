/*
 * Copies the animator's current value into the loading label's alpha on each frame. The animator
 * must produce floats, or the cast throws.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SearchViewAlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  final MallSearchView searchView;

  SearchViewAlphaAnimatorListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    searchView.loadingLabel.setAlpha(value);
  }
}
