/*
 * Any focus change, whether focus is gained or lost, hides the search unless the result container
 * is visible. The hasFocus flag is not consulted.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class SearchViewFocusListener implements View.OnFocusChangeListener {
  final MallSearchView searchView;

  SearchViewFocusListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (searchView.resultContainer.getVisibility() != View.VISIBLE) {
      searchView.hideSearch();
    }
  }
}
