/*
 * Opens an About dialog whose title is the app name plus a version suffix, and offers two legal
 * documents; picks go to LegalDocumentSelectListener.
 */
package com.selbelix.engine.modules.root;

import android.view.View;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.wix.touch.standalone.app.R;

class AboutClickListener implements View.OnClickListener {
    final SideMenuTabBarController controller;
    AboutClickListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onClick(View view) {
        String appName = controller.getString(R.string.app_name);
        // Either test mode or debug mode swaps in the about-specific name resource instead of the
        // plain app name.
        if(ConfigurationManager.getInstance().isTestMode() || ConfigurationManager.getInstance().isDebug()) {
            appName = controller.getString(R.string.app_about_name);
        }
        // The order of the two entries matters: LegalDocumentSelectListener maps index 0 to the
        // privacy policy and index 1 to the EULA.
        AppDialogs.showListDialog(appName+" v1.0.0 ("+String.valueOf(1)+")",controller.getString(R.string.about), null, new String[] {controller.getString(R.string.privacy_policy),controller.getString(R.string.end_user_licence_agreement)}, new LegalDocumentSelectListener(this));

    }
}
