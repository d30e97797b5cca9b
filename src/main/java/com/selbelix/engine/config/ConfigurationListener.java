package com.selbelix.engine.config;

import com.selbelix.engine.callbacks.StorageProvider;

/**
 * Callbacks of the ConfigurationUpdater.
 */
public interface ConfigurationListener {
    /**
     * @return Preferences provider used to store the app disabled message and the app update url.
     */
    public StorageProvider getPreferences();

    /**
     * Success listener
     * @param configurator Configuration updater that called this callback
     * @param updateMode update mode of the finished update
     */
    public void onUpdateFinished(ConfigurationUpdater configurator, ConfigurationUpdater.UpdateMode updateMode);

    /**
     * Error happened handler
     *
     * @param configurator Configuration updater that called this callback
     * @param ex the reason for failure, may be null
     */
    public void onUpdateFailed(ConfigurationUpdater configurator, Throwable ex);

    /**
     * Called when a stored app disabled message was cleared because the header no longer contains one.
     * @param configurator Configuration updater that called this callback
     */
    public void onAppDisabledCleared(ConfigurationUpdater configurator);

    /**
     * Called when a stored app update url was cleared because no app update is required anymore.
     * @param configurator Configuration updater that called this callback
     */
    public void onAppUpdateCleared(ConfigurationUpdater configurator);
}
