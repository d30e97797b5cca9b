/*
 * Drawer listener that only reacts when the drawer finishes opening, by resuming analytics
 * tracking; slide, close and state-change callbacks do nothing.
 */
package com.selbelix.engine.modules.root;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.selbelix.engine.config2.AnalyticsDispatcher;

class DrawerOpenedListener implements DrawerLayout.DrawerListener {
    final SideMenuTabBarController controller;
    DrawerOpenedListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }
    @Override
    public void onDrawerSlide(View view, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View view) {
        // Fires on every full open, not just the first, so tracking resumes each time.
        AnalyticsDispatcher.getInstance().resumeTracking();
    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
