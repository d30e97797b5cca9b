/*
 * Handles taps on side menu rows. It maps the list position to an adapter item, then either runs
 * that item's own action or opens its module. In both cases it then closes the drawer.
 */
package com.selbelix.engine.modules.root;

import android.view.View;
import android.widget.AdapterView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final SideMenuTabBarController controller;
    MenuItemClickListener(SideMenuTabBarController sideMenuTabBarController) {
        this.controller = sideMenuTabBarController;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // With scrollEntireContent set, list positions run one ahead of adapter items. For
        // example, a tap at position 3 reads item 2, and a tap at 0 becomes -1 and is ignored.
        if (controller.scrollEntireContent) {
            i--;
        }
        if (i >= 0) {
            SideMenuTabBarController.SideMenuItem sideMenuItem = (SideMenuTabBarController.SideMenuItem) controller.menuAdapter.getItem(i);
            // Items without a module id do nothing, and the drawer stays open.
            if (sideMenuItem.getModuleId() != null) {
                BaseViewController controller2 = this.controller.resolveItemController(sideMenuItem);
                BaseViewController controller3 = this.controller.findModuleController(sideMenuItem.getModuleId());
                // A view holder's action takes precedence over opening the module.
                if (sideMenuItem.getViewHolder() != null) {
                    sideMenuItem.getViewHolder().onAction();
                } else {
                    // The controller found by module id is the source, and its name becomes the
                    // title. Both it and the item controller are cast to Module.
                    ModuleManager.getInstance().openModule((Module) controller3, (Module) controller2, true, controller3.getName());
                }
                controller.drawerLayout.closeDrawers();
            }
        }
    }
}
