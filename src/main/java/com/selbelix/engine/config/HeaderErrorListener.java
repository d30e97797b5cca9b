/*
 * Passes a failed header request to handleError with the VolleyError itself, so the listener
 * receives a non-null reason.
 */
package com.selbelix.engine.config;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HeaderErrorListener implements Response.ErrorListener {

    final ConfigurationUpdater updater;

    HeaderErrorListener(ConfigurationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        updater.handleError(error);
    }
}
