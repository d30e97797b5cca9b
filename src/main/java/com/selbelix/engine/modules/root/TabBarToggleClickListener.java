/*
 * Click listener that only calls toggleNotification, without the back menu reset that
 * TabBarCloseClickListener adds.
 */
package com.selbelix.engine.modules.root;

import android.view.View;

class TabBarToggleClickListener implements View.OnClickListener {
    final SideMenuTabBarController controller;
    TabBarToggleClickListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onClick(View view) {
        controller.toggleNotification();
    }
}
