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

    private Runnable hideTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.showNotification();
        // Each broadcast replaces the pending hide task, so the newest notification
        // stays visible for its full five seconds.
        if (hideTask != null) {
            controller.handler.removeCallbacks(hideTask);
        }
        hideTask = new DelayedRefreshTask(this);
        controller.handler.postDelayed(hideTask, 5000);
    }
}
