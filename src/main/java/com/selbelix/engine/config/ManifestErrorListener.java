/*
 * Passes a failed manifest request to handleError, but only the error's cause, which may be null,
 * unlike the header error path.
 */
package com.selbelix.engine.config;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ManifestErrorListener implements Response.ErrorListener  {

    final ConfigurationUpdater updater;

    ManifestErrorListener(ConfigurationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
            updater.handleError(error.getCause());
    }
}
