/*
 * Updates the search field's look each frame. The integer animator value sets the icon drawable's
 * level, and the same value divided by 5000 sets the grey-to-white blend for the icon, text and
 * hint.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SearchViewColorAnimatorListenerAlt implements ValueAnimator.AnimatorUpdateListener {
  final MallSearchView searchView;

  SearchViewColorAnimatorListenerAlt(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    int value = (int) animation.getAnimatedValue();
    // For example, a value of 1000 gives a blend factor of 0.2, close to the grey end; 5000 gives
    // 1.0, the white end.
    int blendColor = AnimationUtils2.blendColors(0xffa3a3a3, 0xffffffff, value / 5000f);
    searchView.searchIconDrawable.setColor(blendColor);
    searchView.searchEditText.setTextColor(blendColor);
    searchView.searchEditText.setHintTextColor(blendColor);
    searchView.searchIconDrawable.setLevel(value);
    searchView.searchIcon.invalidate();
  }
}
