/*
 * On click, empties the controller's password field, then hands the app selection container to
 * dismissGroupToLogin so the screen returns to login.
 */
package com.selbelix.engine.controllers;

import android.view.View;

class ClearFieldClickListener implements View.OnClickListener {

	final WixLoginController controller;

	ClearFieldClickListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onClick(View arg0) {
		controller.passwordField.setText("");
		controller.dismissGroupToLogin(controller.appSelectionContainer);
	}
}
