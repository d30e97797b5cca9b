/*
 * Volley error callback that logs the URL of a failed analytics request; the VolleyError details
 * are not logged.
 */
package com.selbelix.engine.analytics;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LogErrorListener implements Response.ErrorListener {
    final String url;
    final BaseAnalytics analytics;

    LogErrorListener(BaseAnalytics analytics, String url) {
        this.analytics = analytics;
        this.url = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("Analytics", "Analytics request: " + url + " failed!");
    }
}
