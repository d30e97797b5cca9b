package com.selbelix.engine.helpers;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.MallManager;

class MallAddToCartRunnable implements Runnable{

    final MallOptionsMenu menu;
    final MallManager.MallAppEntry item;

    MallAddToCartRunnable(MallOptionsMenu menu, MallManager.MallAppEntry item)
    {
        this.menu = menu;
        this.item = item;
    }
    @Override
    public void run() {
        // Switches the configuration's bundle id to the entry's app id.
        ConfigurationManager.getInstance().changeBundleId(item.getAppId());
    }
}
