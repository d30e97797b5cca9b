/*
 * On any broadcast it receives, stops the refresh icon's animation, clears the refresh-started
 * flag and hides the options view.
 */
package com.selbelix.engine.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VisualizerReceiver extends BroadcastReceiver
{
    final VisualizerOptionsView view;

    VisualizerReceiver(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        view.refreshIcon.clearAnimation();
        view.refreshStarted = false;
        view.hide();
    }
}
