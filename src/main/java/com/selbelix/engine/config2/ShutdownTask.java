/*
 * Runnable that makes the check task's owner reload its configuration immediately.
 */
package com.selbelix.engine.config2;

class ShutdownTask implements Runnable {

    final ConfigurationCheckTask engine;

    ShutdownTask(ConfigurationCheckTask engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.owner.reloadConfigurationNow();
    }
}
