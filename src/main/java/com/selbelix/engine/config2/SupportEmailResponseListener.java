/*
 * Volley success handler for a support-email request: it ignores the JSON body and reports success
 * through onEventSent(null), doing nothing when no callback was given.
 */
package com.selbelix.engine.config2;

import org.json.JSONObject;

import com.android.volley.Response;

class SupportEmailResponseListener implements Response.Listener<JSONObject> {

    final SupportEmailService owner;
    final ResultListener callback;

    SupportEmailResponseListener(SupportEmailService owner, ResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (callback != null) {
            callback.onEventSent(null);
        }
    }
}
