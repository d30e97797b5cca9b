package com.selbelix.engine.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbelix.engine.config2.MallManager;

class MallMetadataRefreshReceiver extends BroadcastReceiver {

    final MallOptionsMenu menu;

    MallMetadataRefreshReceiver(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action is handled. Once the menu has moved, the refresh just marks it ready
        // instead of replacing items.
        if(intent.getAction().equals("com.selbelix.mallAppMetadataRefreshed"))
        {
            if(menu.wasMoved)
                menu.isReady = true;
            else
            {
                menu.items = MallManager.getInstance().getDownloadedApps();
            }
        }
    }
}
