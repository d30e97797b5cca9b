/*
 * Sets the given container to GONE when the hide animation ends. The container stays laid out
 * while it animates out, then stops taking space.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class SearchViewHideListener extends AnimatorListenerAdapter {
  final MallSearchView searchView;
  final ViewGroup container;

  SearchViewHideListener(MallSearchView searchView, ViewGroup container) {
    this.searchView = searchView;
    this.container = container;
  }

  @Override public void onAnimationEnd(Animator animation) {
    container.setVisibility(View.GONE);
  }
}
