/*
 * Handles a failed login request. It stops the refresh icon's animation, clears the in-flight flag
 * so a refresh can run again, returns to login, records analytics event 2001 with the error text
 * and shows an error with no message text.
 */
package com.selbelix.engine.controllers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selbelix.engine.config2.AnalyticsDispatcher;

class LoginErrorListener2 implements Response.ErrorListener {

	final WixLoginController controller;

	LoginErrorListener2(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.i("Login Controller", "Failed!: " + error);
		controller.refreshImage.clearAnimation();
		controller.requestInFlight = false;
		controller.dismissGroupToLogin(controller.appSelectionContainer);
		// The message stays empty only when the error object itself is null.
		String message = "";
		if (error != null)
			message = error.getMessage();
		AnalyticsDispatcher.getInstance().trackIndexedEvent(2001, message);
		controller.showError(null);
	}
}
