/*
 * Timer task that starts a header-only configuration update once the configuration is loaded and
 * no update is already in progress.
 */
package com.selbelix.engine.config2;

import android.util.Log;

import com.selbelix.engine.config.ConfigurationUpdater;

import java.util.TimerTask;

class HeaderUpdateTask extends TimerTask {

    final ConfigurationManager manager;

    HeaderUpdateTask(ConfigurationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (this) {
            // Cleared first so the manager can schedule another run, even when this run starts
            // nothing.
            manager.updateScheduled = false;

            if (manager.configLoaded && manager.pendingUpdate == null) {
                manager.pendingUpdate = new ConfigurationUpdater(manager.context, manager, manager.bundleId,
                        manager, manager.requestQueue, manager.analyticsProvider);
                manager.pendingUpdate.setOnlyHeader(true);
                manager.pendingUpdate.start2();
                Log.i("ConfigurationManager", "Performing header update");
            }
        }
    }
}
