package com.selbelix.engine.helpers;

import com.selbelix.engine.config2.MallManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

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
    // No app is selected yet, so closeApp would do nothing; the loading screen is taken down here.
    searchView.hideLoading();
    // the field, collapsed while a link's app was looked up, opens as on a start without a link
    searchView.expandEditText(true);
    searchView.showSearch();
    AppDialogs.showErrorMessage(searchView.getResources().getString(R.string.mall_load_error),
        searchView.getResources().getString(R.string.error));
  }
}
