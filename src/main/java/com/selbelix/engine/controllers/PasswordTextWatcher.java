package com.selbelix.engine.controllers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing in the login screen's password field slides away an error banner that is still shown.
 */
class PasswordTextWatcher implements TextWatcher {

	final WixLoginController controller;

	PasswordTextWatcher(WixLoginController owner) {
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
		// INVISIBLE means the banner is already hidden, so no second slide is started.
		if (controller.errorMessageContainer.getVisibility() == View.VISIBLE) {
			controller.hideErrorMessage();
		}
	}
}
