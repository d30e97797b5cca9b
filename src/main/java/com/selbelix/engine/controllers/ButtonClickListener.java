/*
 * Forwards each click on its view to the owning login controller's buttonPressed, passing the
 * clicked view along.
 */
package com.selbelix.engine.controllers;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

	final WixLoginController controller;

	ButtonClickListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onClick(View view) {
		controller.buttonPressed(view);
	}
}
