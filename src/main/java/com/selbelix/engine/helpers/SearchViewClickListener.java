/*
 * Picks one action per click, in priority order: a visible loading screen closes the app, a shown
 * search with a handler finishes, visible results return to search, and otherwise the search
 * hides.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class SearchViewClickListener implements View.OnClickListener {
  final MallSearchView searchView;

  SearchViewClickListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onClick(View v) {
    if (searchView.loadingContainer.getVisibility() == View.VISIBLE) {
      searchView.closeApp();
    } else if (searchView.isShown && searchView.completionHandler != null) {
      searchView.completionHandler.onSearchFinished();
    } else if (searchView.resultContainer.getVisibility() == View.VISIBLE) {
      searchView.showSearch();
    } else {
      searchView.hideSearch();
    }
  }
}
