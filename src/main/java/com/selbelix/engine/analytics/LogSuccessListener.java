/*
 * Volley success callback that logs the request URL as successful without reading the response
 * stream.
 */
package com.selbelix.engine.analytics;

import android.util.Log;

import com.android.volley.Response;

import java.io.InputStream;

class LogSuccessListener implements Response.Listener<InputStream> {
    final String url;
    final BaseAnalytics analytics;

    LogSuccessListener(BaseAnalytics analytics, String url) {
        this.analytics = analytics;
        this.url = url;
    }

    @Override
    public void onResponse(InputStream response) {
        Log.i("Analytics", "Analytics request: " + url + " was successful");
    }
}
