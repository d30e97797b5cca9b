package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.theme.TintedColorDrawable;

class SearchViewImageLoadCallback implements ImageCallback {
  final MallSearchView searchView;

  SearchViewImageLoadCallback(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onSuccess(Bitmap bitmap, Object data) {
    // A bitmap for an app that is no longer selected is dropped.
    if (data == searchView.selectedApp) {
      searchView.loadingAppIcon.setImageBitmap(bitmap);
      searchView.blurredScreenshot = bitmap;
      MaterialDesignImageAnimator.animateDesaturation(searchView.loadingAppIcon, 1000);
    }
  }

  @Override public void onFailure(Throwable throwable, Object data) {
    // On failure the icon becomes a drawable of the app's icon colour; like a bitmap, a failure
    // for an app no longer selected (closed after a failed load) is dropped.
    if (data == searchView.selectedApp) {
      searchView.loadingAppIcon.setImageDrawable(
          TintedColorDrawable.parseDrawable(searchView.selectedApp.getIconColor()));
    }
  }
}
