/*
 * Background runnable that reloads the configuration from disk and, if that succeeds, posts a
 * ShutdownTask to the current activity's UI thread, then has the owning manager check for updates.
 */
package com.selbelix.engine.config2;

import com.selbelix.engine.general.AppDelegate;

class ConfigurationCheckTask implements Runnable
{
    final ConfigurationManager owner;
    
    ConfigurationCheckTask(ConfigurationManager owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        boolean configLoaded = ConfigurationManager.getInstance().loadConfigFromDisk(false);
        if(configLoaded)
        {
            AppDelegate.getInstance().getCurrentActivity().runOnUiThread(new ShutdownTask(this));
        }
        owner.checkForUpdates();
    }
}
