/*
 * On click, resets the analytics session and resets the configuration with the flags false and
 * true. It then saves the asset loader's session and reports the online state as true to the
 * listener registry.
 */
package com.selbelix.engine.helpers;

import android.view.View;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.ListenerRegistry;

class VisualizerPlayClickListener implements View.OnClickListener
{
    final VisualizerOptionsView view;

    VisualizerPlayClickListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsDispatcher.getInstance().resetSession();
        ConfigurationManager.getInstance().resetConfig(false , true);
        AssetLoader.getInstance().saveSession();
        ListenerRegistry.getInstance().onOnlineChanged(true);
    }
}
