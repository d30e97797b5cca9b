package com.selbelix.engine.helpers;

import com.selbelix.engine.config2.ConfigurationManager;

class MallSessionCheckRunnable implements Runnable {

    final MallOptionsMenu menu;

    MallSessionCheckRunnable(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Updates are checked only when no UI update is already pending.
        if(!ConfigurationManager.getInstance().checkPendingUiUpdate())
            ConfigurationManager.getInstance().checkForUpdates();
    }
}
