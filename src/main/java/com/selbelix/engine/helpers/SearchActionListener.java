package com.selbelix.engine.helpers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;

/**
 * The keyboard's search (or enter) key closes the keyboard; the results are already being fetched
 * by SearchTextWatcher as the text changes.
 */
class SearchActionListener implements TextView.OnEditorActionListener {
  final MallSearchView searchView;

  SearchActionListener(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
      BaseViewController.hideKeyboard(searchView.searchEditText);
      return true;
    }
    return false;
  }
}
