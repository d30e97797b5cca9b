/*
 * Runs on the UI thread after a successful pipeline. It logs the result and records analytics
 * chosen by downloadedCount, then reports the update mode to the listener. When listener is null
 * nothing happens, not even the analytics.
 */
package com.selbelix.engine.config;

import android.util.Log;

import org.json.JSONException;

class UpdateCompletion implements Runnable {

    final ConfigurationUpdater updater;

    UpdateCompletion(ConfigurationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        if (updater.listener != null) {

            // analytics
            if (updater.downloadedCount == 0)        {
                if(updater.configStore.isDebug() || updater.configStore.isTestMode()) {
                    android.util.Log.i("ConfigurationUpdater", "update successful without any changes");
                }
                else {
                    Log.i("ConfigurationUpdater", "update successful without any changes - problem?");
                    try {
                        // A missing or non-numeric configurationVersion throws JSONException,
                        // which skips only the analytics call and not the listener notification.
                        long configVersion = updater.header.getLong("configurationVersion");
                        String appVersion = updater.appName + " Release " + configVersion;
                        updater.analytics.trackAppOpen(appVersion);
                    } catch (JSONException e) {
                    }

                }
            }
            else {
                Log.i("ConfigurationUpdater", "ConfUpdate update successful");
                try {
                    long configVersion = updater.header.getLong("configurationVersion");
                    String appVersion = updater.appName + " Release " + configVersion;
                    updater.analytics.trackSearch(appVersion);

                } catch (JSONException e) {
                }

            }

            updater.listener.onUpdateFinished(updater, updater.updateMode);
        }
    }
}
