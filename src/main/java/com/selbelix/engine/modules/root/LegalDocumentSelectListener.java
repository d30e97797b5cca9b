/*
 * Handles a pick from the About dialog's list. Index 0 takes the privacy policy URL and index 1
 * the EULA URL from TopologyManager. A usable URL is pushed as a web view onto the root activity.
 */
package com.selbelix.engine.modules.root;

import android.util.Log;

import com.selbelix.engine.controllers.WebViewController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.config2.TopologyManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.UrlUtils;

class LegalDocumentSelectListener implements AppDialogs.ListCallback {
    final AboutClickListener owner;
    LegalDocumentSelectListener(AboutClickListener aboutClickListener) {
        this.owner = aboutClickListener;
    }

    @Override
    public void onItemSelected(int index) {
        TopologyManager topologyManager = TopologyManager.getInstance();
        String strPrivacyPolicyUrl = null;
        // Any other index leaves the URL null, so it falls into the log-only branch below.
        switch(index) {
            case 0:
                strPrivacyPolicyUrl = topologyManager.getPrivacyPolicyUrl();
                break;
            case 1:
                strPrivacyPolicyUrl = topologyManager.getEulaUrl();
                break;
        }
        // When UrlUtils.isEmpty rejects the URL, only an error is logged and no screen opens.
        if(UrlUtils.isEmpty(strPrivacyPolicyUrl)) {
            Log.e(SideMenuTabBarController.TAG, "Tried to show WebView but url is null -> doing nothing");
        } else {
            WebViewController webViewControlller = new WebViewController(strPrivacyPolicyUrl);
            AppDelegate.getInstance().getRootActivity().push(webViewControlller, null, true);
        }
    }
}
