/*
 * Takes the JSON reply of the app-list request made by fetchApps, logs it, stops any animation on
 * the refresh image and hands the data to parseAppList.
 */
package com.selbelix.engine.controllers;

import android.util.Log;

import com.android.volley.Response;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

class LoginResponseListener implements Response.Listener<JSONObject> {

    final WixLoginController controller;

    LoginResponseListener(WixLoginController loginController) {
        controller = loginController;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("Login Controller", "Apps: " + (response instanceof JSONObject ? JSONObjectInstrumentation.toString(response) : response.toString()));
        controller.refreshImage.clearAnimation();
        controller.parseAppList(response);
        // Cleared only after parsing, so fetchApps, which returns early while this is set, can
        // start a new request.
        controller.requestInFlight = false;
    }
}
