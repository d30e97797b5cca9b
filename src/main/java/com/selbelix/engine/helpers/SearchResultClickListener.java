/*
 * A click on a result row opens that row's app. The holder is read from the row view's tag at
 * click time, so it reflects the row's current binding.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class SearchResultClickListener implements View.OnClickListener {
  final View view;
  final MallSearchView.ResultsAdapter outer;

  SearchResultClickListener(MallSearchView.ResultsAdapter outer_, View view) {
    this.view = view;
    outer = outer_;
  }

  @Override public void onClick(View v) {
    MallSearchView.ResultViewHolder holder = (MallSearchView.ResultViewHolder) view.getTag();
    outer.searchView.openApp(holder.app);
  }
}
