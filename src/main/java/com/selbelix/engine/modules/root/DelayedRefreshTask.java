/*
 * When run, hides the controller's notification, but only if it is still visible, so a run after
 * an earlier hide does nothing.
 */
package com.selbelix.engine.modules.root;

class DelayedRefreshTask implements Runnable {
    final SideMenuReceiver receiver;
    DelayedRefreshTask(SideMenuReceiver receiver)
    {
        this.receiver=receiver;
    }

    @Override
    public void run() {
        if (receiver.controller.notificationVisible) {
            receiver.controller.hideNotification();
        }
    }
}
