/*
 * Volley error handler for a support-email request: it passes the request error to the given
 * ResultListener's onEventFailed with a null second argument, and does nothing when no callback
 * was given.
 */
package com.selbelix.engine.config2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SupportEmailErrorListener implements Response.ErrorListener {

    final SupportEmailService owner;
    final ResultListener callback;

    SupportEmailErrorListener(SupportEmailService owner, ResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        if (callback != null) {
            callback.onEventFailed(requestError, null);
        }
    }
}
