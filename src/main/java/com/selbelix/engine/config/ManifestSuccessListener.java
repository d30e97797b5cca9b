/*
 * Passes a successful manifest response to processManifest, which stores it and starts the update
 * pipeline on its own thread.
 */
package com.selbelix.engine.config;

import com.android.volley.Response;

import org.json.JSONObject;

class ManifestSuccessListener implements Response.Listener<JSONObject> {

    final ConfigurationUpdater updater;

    ManifestSuccessListener(ConfigurationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onResponse(JSONObject response) {
            updater.processManifest(response);
    }
}
