package com.selbelix.engine.helpers;

import com.selbelix.engine.config2.MallManager;

class SearchViewConfigListener implements MallManager.AppMetadataListener {
  final MallSearchView searchView;

  SearchViewConfigListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  /**
   * Details arrived: record them as the selected app, then bind the header and show them.
   */
  @Override public void onDetails(MallManager.AppDetails details) {
    searchView.selectedApp = details.toAppItem();
    searchView.selectedDetails = details;
    searchView.bindAppHeader();
    searchView.showDetails();
  }

  @Override public void onDetailsError(String error) {

  }
}
