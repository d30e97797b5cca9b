/*
 * When the animation ends, tells the search view's completion handler that the search was cleared.
 * With no handler set, nothing happens.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SearchViewAnimationEndListener extends AnimatorListenerAdapter {
  final MallSearchView searchView;

  SearchViewAnimationEndListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onAnimationEnd(Animator animation) {
    if (searchView.completionHandler != null) {
      searchView.completionHandler.onSearchCleared();
    }
  }
}
