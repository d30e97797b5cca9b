/*
 * Click listener that calls the controller's hideNotification, rather than toggling the
 * notification as the other tab bar listeners do.
 */
package com.selbelix.engine.modules.root;

import android.view.View;

class TabBarActionClickListener implements View.OnClickListener {
    final SideMenuTabBarController controller;
    TabBarActionClickListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onClick(View view) {
        controller.hideNotification();
    }
}
