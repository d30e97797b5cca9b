package com.selbelix.engine.controllers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters SelectFieldController's list by the search box's text each time it changes.
 */
class SearchTextWatcher implements TextWatcher {

	final SelectFieldController controller;

	SearchTextWatcher(SelectFieldController owner) {
		controller = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		controller.filterItems(s.toString());
	}
}
