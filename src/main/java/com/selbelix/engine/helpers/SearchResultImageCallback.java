/*
 * Fills one search-result row's icon when its image load finishes: with the bitmap on success, or
 * with a colour drawable on failure.
 */
package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import android.view.View;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.theme.TintedColorDrawable;

class SearchResultImageCallback implements ImageCallback {
  final MallSearchView.ResultViewHolder holder;
  final int position;
  final MallSearchView.ResultsAdapter outer;

  SearchResultImageCallback(MallSearchView.ResultsAdapter outer, int position_,
      MallSearchView.ResultViewHolder holder) {
    this.outer = outer;
    position = position_;
    this.holder = holder;
  }

  @Override public void onSuccess(Bitmap bitmap, Object data) {
    // Rows may be rebound to other results, so the load counts only while the position is still in
    // range and the result there is the same object the load was made for. Otherwise it is
    // dropped.
    if (position < outer.searchView.results.size() && data == outer.searchView.results.get(position)) {
      holder.iconProgress.setVisibility(View.GONE);
      holder.appIcon.setImageBitmap(bitmap);
      MaterialDesignImageAnimator.animateDesaturation(holder.appIcon, 1000);
    }
  }

  @Override public void onFailure(Throwable throwable, Object data) {
    // Failure hides the spinner and shows a drawable of the result's icon colour.
    if (position < outer.searchView.results.size() && data == outer.searchView.results.get(position)) {
      holder.iconProgress.setVisibility(View.GONE);
      holder.appIcon.setImageDrawable(TintedColorDrawable.parseDrawable(
          outer.searchView.results.get(position).getApp().getIconColor()));
    }
  }
}
