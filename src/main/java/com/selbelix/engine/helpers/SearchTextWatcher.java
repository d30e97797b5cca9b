package com.selbelix.engine.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs a mall search for the search field's text each time it changes.
 */
class SearchTextWatcher implements TextWatcher {
  final MallSearchView searchView;

  SearchTextWatcher(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override public void afterTextChanged(Editable s) {
    // runSearch stores the query, so replies to earlier texts are dropped when they arrive.
    searchView.runSearch(s.toString());
  }
}
