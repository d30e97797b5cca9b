/*
 * On each frame, sets the search icon drawable's level to the animator's integer value and
 * invalidates the icon view so it redraws at that level.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SearchViewLevelAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  final MallSearchView searchView;

  SearchViewLevelAnimatorListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    int value = (int) animation.getAnimatedValue();
    searchView.searchIconDrawable.setLevel(value);
    searchView.searchIcon.invalidate();
  }
}
