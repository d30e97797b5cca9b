/*
 * Makes the given container visible when the show animation starts, so it is on screen from the
 * animation's first frame. Nothing happens at the end.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class SearchViewShowListener extends AnimatorListenerAdapter {
  final MallSearchView searchView;
  final ViewGroup container;

  SearchViewShowListener(MallSearchView searchView, ViewGroup container) {
    this.searchView = searchView;
    this.container = container;
  }

  @Override public void onAnimationStart(Animator animation) {
    container.setVisibility(View.VISIBLE);
  }
}
