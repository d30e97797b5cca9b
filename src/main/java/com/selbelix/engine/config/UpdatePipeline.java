/*
 * Runs the stages after the manifest on one background thread in a fixed order: save metadata,
 * find missing resources, download them, move the temp folder, then finish. The stages check the
 * failed and cancelled flags, so an earlier failure makes the later stages do nothing.
 */
package com.selbelix.engine.config;

class UpdatePipeline implements Runnable {

    final ConfigurationUpdater updater;

    UpdatePipeline(ConfigurationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.saveMetadata();
        updater.assertRequiredResources();
        updater.downloadRequiredResources();
        updater.moveTempFolder();
        updater.finish();
    }
}
