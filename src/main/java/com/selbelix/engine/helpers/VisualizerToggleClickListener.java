/*
 * On click, resets the analytics session, resets the configuration with the flags true and false,
 * and reports the online state as true. Unlike the play listener, it does not save an asset
 * session.
 */
package com.selbelix.engine.helpers;

import android.view.View;

import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.ListenerRegistry;

class VisualizerToggleClickListener implements View.OnClickListener
{
    final VisualizerOptionsView view;
    VisualizerToggleClickListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsDispatcher.getInstance().resetSession();
        ConfigurationManager.getInstance().resetConfig(true, false);
        ListenerRegistry.getInstance().onOnlineChanged(true);
    }
}
