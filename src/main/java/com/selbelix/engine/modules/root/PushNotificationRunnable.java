/*
 * Shows a push notification message carried in an intent's extras. In test mode, with an app
 * instance id, a message for the current app shows as plain text. A message for another app in the
 * mall asks to open it, and PushOpenConfirmListener handles the answer. Other intents that carry a
 * message show it under a "Notice" title.
 */
package com.selbelix.engine.modules.root;

import android.content.Intent;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.wix.touch.standalone.app.R;

class PushNotificationRunnable implements Runnable {
    final SideMenuTabBarController controller;
    final Intent intent;
    PushNotificationRunnable(SideMenuTabBarController sideMenuTabBarController, Intent intent) {
        this.controller = sideMenuTabBarController;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A null intent, missing extras or a missing PushNotificationMessage key means nothing is
        // shown.
        if(intent!=null && intent.getExtras()!=null && intent.getExtras().containsKey("PushNotificationMessage")) {
            if(intent.getExtras().containsKey("AppInstanceId") && ConfigurationManager.getInstance().isTestMode()) {
                final String strAppInstanceId = intent.getExtras().getString("AppInstanceId");
                final MallManager.MallAppEntry mae = MallManager.getInstance().findApp(strAppInstanceId);
                String strTitle = intent.getExtras().getString("AppTitle");
                // The AppTitle extra wins; otherwise the mall entry's name is used; with neither,
                // the title stays null.
                if(strTitle==null && mae!=null)
                    strTitle = mae.getName();
                // The instance id is compared with the current base URL. An id that matches
                // neither the base URL nor a known mall app shows no dialog.
                if(ConfigurationManager.getInstance().getBaseUrl().equals(strAppInstanceId)) {
                    // this push notification is meant for the current app
                    AppDialogs.showMessage(intent.getExtras().getString("PushNotificationMessage"),strTitle);
                } else if(MallManager.getInstance().hasApp(strAppInstanceId)) {
                    // this push notification is meant for a different app in our mall
                    AppDialogs.showConfirmDialog(intent.getExtras().getString("PushNotificationMessage"),strTitle, controller.getString(R.string.open), controller.getString(R.string.close), new PushOpenConfirmListener(this, strAppInstanceId));
                }
            } else {
                // Reached outside test mode, or in test mode when AppInstanceId is absent.
                AppDialogs.showMessage(intent.getExtras().getString("PushNotificationMessage"),"Notice");
            }
        }
    }
}
