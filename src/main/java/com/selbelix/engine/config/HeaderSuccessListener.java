/*
 * Passes a successful header response to processHeader, which decides whether the run stops,
 * finishes or fetches the manifest.
 */
package com.selbelix.engine.config;

import com.android.volley.Response;

import org.json.JSONObject;

class HeaderSuccessListener implements Response.Listener<JSONObject> {

    final ConfigurationUpdater updater;

    HeaderSuccessListener(ConfigurationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onResponse(JSONObject response) {
        updater.processHeader(response);
    }
}
