/*
 * Steps the search icon drawable through levels: each frame's integer value becomes its level, and
 * invalidating the icon view makes the change appear on screen.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class SearchViewLevelAnimatorListenerAlt implements ValueAnimator.AnimatorUpdateListener {
  final MallSearchView searchView;

  SearchViewLevelAnimatorListenerAlt(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    int value = (int) animation.getAnimatedValue();
    searchView.searchIconDrawable.setLevel(value);
    searchView.searchIcon.invalidate();
  }
}
