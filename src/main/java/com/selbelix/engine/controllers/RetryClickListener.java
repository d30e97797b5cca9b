/*
 * On click, moves the controller from the welcome screen back to login through
 * showLoginFromWelcome.
 */
package com.selbelix.engine.controllers;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final WixLoginController controller;

	RetryClickListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onClick(View arg0) {
		controller.showLoginFromWelcome();
	}
}
