package com.selbelix.engine.modules.root;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Shows the notification and schedules hiding it after five seconds
class SideMenuReceiver extends BroadcastReceiver {
    final SideMenuTabBarController controller;
    SideMenuReceiver(SideMenuTabBarController controller)
    {
        super();
        this.controller=controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.showNotification();
        // Each broadcast posts its own hide task. A task from an earlier broadcast can therefore
        // hide a notification shown by a later one.
        controller.handler.postDelayed(new DelayedRefreshTask(this), 5000);
    }
}
