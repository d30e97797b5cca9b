/*
 * Handles a failed login POST from buttonPressed: it logs the Volley error, reports its message to
 * analytics under index 2000 and makes the controller show its default login-failed banner.
 */
package com.selbelix.engine.controllers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selbelix.engine.config2.AnalyticsDispatcher;

class LoginErrorListener implements Response.ErrorListener {

    final WixLoginController controller;

    LoginErrorListener(WixLoginController loginController) {
        controller = loginController;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Log.i("Login Controller", "Login error: " + error);

        // Stays empty when error is null, and Throwable.getMessage may itself return null.
        String errMsg = "";
        if (error != null) {
            errMsg = error.getMessage();
        }

        AnalyticsDispatcher.getInstance().trackIndexedEvent(2000, errMsg);
        controller.showError(null);
    }
}
