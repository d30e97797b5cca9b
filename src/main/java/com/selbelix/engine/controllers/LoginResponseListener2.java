/*
 * Handles the login response. A true success field moves on to fetchApps. Otherwise the errorCode
 * field replaces each %@ in the localized template, and the result is tracked as event 2000 and
 * shown. A missing field or unreadable JSON ends in the catch, which shows the exception message.
 */
package com.selbelix.engine.controllers;

import android.util.Log;

import com.android.volley.Response;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import org.json.JSONObject;

class LoginResponseListener2 implements Response.Listener<JSONObject> {

	final WixLoginController controller;

	LoginResponseListener2(WixLoginController owner) {
		this.controller = owner;
	}

	@Override
	public void onResponse(JSONObject arg0) {
		Log.i("Login Controller", "Login result: " + arg0);
		try {
			Boolean result = arg0.getBoolean("success");
			if (result != null && result) {
				controller.fetchApps();
			} else {
				String errorCode = arg0.getString("errorCode");
				String template = controller.getString(R.string.invalid_username_or_password_with_error_code);
				// Example: errorCode "12" turns every %@ in the template into 12, because replace
				// substitutes all occurrences.
				String message = template.replace("%@", errorCode);
				AnalyticsDispatcher.getInstance().trackIndexedEvent(2000,
						message);
				controller.showError(message);
			}
		} catch (Exception ex) {
			Log.e("Login Controller", "Error parsing json: " + ex);
			controller.showError(ex.getMessage());
		}
	}
}
