/*
 * On each frame, drives both the search icon's level and a grey-to-white blend of the icon, text
 * and hint colours from one integer animator value.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SearchViewColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  final MallSearchView searchView;

  SearchViewColorAnimatorListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    int value = (int) animation.getAnimatedValue();
    // The blend factor is the value divided by 5000. So 0 gives the grey end, 2500 gives a factor
    // of 0.5, and 5000 gives the white end.
    int blendColor = AnimationUtils2.blendColors(0xffa3a3a3, 0xffffffff, value / 5000f);
    searchView.searchIconDrawable.setColor(blendColor);
    searchView.searchEditText.setTextColor(blendColor);
    searchView.searchEditText.setHintTextColor(blendColor);
    searchView.searchIconDrawable.setLevel(value);
    searchView.searchIcon.invalidate();
  }
}
