/*
 * Builds the login POST that buttonPressed sends. It is a Volley JSON request whose body is a
 * URL-encoded form, not JSON, read from the controller's username and password fields when Volley
 * asks for the body. An Accept header asks for a JSON reply.
 */
package com.selbelix.engine.controllers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selbelix.engine.helpers.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class LoginRequest extends JsonObjectRequest {

    final WixLoginController controller;

    LoginRequest(WixLoginController loginController, int method, String loginUrl, JSONObject nullJSON, Response.Listener<JSONObject> loginResponseListener, Response.ErrorListener loginErrorListener) {
        super(method, loginUrl, nullJSON, loginResponseListener, loginErrorListener);
        controller = loginController;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }
    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }
    @Override
    public byte[] getBody() {

        byte[] postBody = null;
        try {

            // Each value is URL-encoded so characters such as & or = in a password cannot split
            // the form; the leading & yields an empty first pair.
            String bodyString = "&email=" + UrlUtils.urlEncode(controller.usernameField.getText().toString()) +
                    "&password=" + UrlUtils.urlEncode(controller.passwordField.getText().toString()) +
                    "&orgDocID=wix-touch&rememberMe=true";

            postBody = bodyString.getBytes("utf-8");
        } catch (Exception e) {
        }
        return postBody;
    }
}
