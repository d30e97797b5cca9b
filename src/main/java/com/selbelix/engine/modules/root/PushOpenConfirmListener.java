/*
 * Answer handler for the open-other-app prompt. A positive result switches configuration to the
 * stored instance id through changeBundleId. A negative result does nothing.
 */
package com.selbelix.engine.modules.root;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.AppDialogs;

class PushOpenConfirmListener implements AppDialogs.ConfirmCallback {
    final PushNotificationRunnable owner;
    final String instanceId;
    PushOpenConfirmListener(PushNotificationRunnable pushNotificationRunnable, String str) {
        this.owner = pushNotificationRunnable;
        this.instanceId = str;
    }

    @Override
    public void onResult(boolean result) {
        if(result)
            ConfigurationManager.getInstance().changeBundleId(this.instanceId);
    }
}
