/*
 * Click listener that first toggles the notification and then resets the controller's back menu,
 * in that order.
 */
package com.selbelix.engine.modules.root;

import android.view.View;

class TabBarCloseClickListener implements View.OnClickListener {
    final SideMenuTabBarController controller;
    TabBarCloseClickListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onClick(View view) {
        controller.toggleNotification();
        controller.backMenu.reset();
    }
}
