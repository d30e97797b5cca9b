/*
 * Shows a loaded image in the screenshot view and stores it as the search view's screenshot, but
 * only if it was loaded for the app still selected. Failures change nothing.
 */
package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import com.selbelix.engine.asset.ImageCallback;

class SearchViewLogoLoadCallback implements ImageCallback {
  final MallSearchView searchView;

  SearchViewLogoLoadCallback(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onSuccess(Bitmap bitmap, Object data) {
    if (data == searchView.selectedApp) {
      searchView.screenshotImage.setImageBitmap(bitmap);
      searchView.screenshot = bitmap;
    }
  }

  @Override public void onFailure(Throwable throwable, Object data) {

  }
}
