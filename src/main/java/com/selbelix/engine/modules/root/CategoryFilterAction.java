/*
 * Runs when a category entry in the side menu is chosen. It resolves the controller's special
 * items module and sends it a Filter holding the category id. It then opens that module under the
 * category's title and passes it the category record. All three calls use the same resolved module
 * as target.
 */
package com.selbelix.engine.modules.root;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

class CategoryFilterAction implements SideMenuTabBarController.SideMenuItemAction {
    final SideMenuTabBarController controller;
    final String categoryId;
    final SideMenuTabBarController.SideMenuItem categoryItem;
    final Record category;
    CategoryFilterAction(SideMenuTabBarController sideMenuTabBarController, String str, SideMenuTabBarController.SideMenuItem sideMenuItem, Record record) {
        this.controller = sideMenuTabBarController;
        this.categoryId = str;
        this.categoryItem = sideMenuItem;
        this.category = record;
    }

    @Override
    public void onAction() {
        // Resolved once, so the filter, the open call and the category message all reach the same
        // module instance.
        Module moduleResolveModule = ModuleManager.getInstance().resolveModule(controller.specialItemsModule, controller);
        Filter filter = new Filter();
        filter.values.put("CategoryId", categoryId);
        // The order is filter first, then open, then the Category record.
        ModuleManager.getInstance().notifyListener("Filter", filter, controller, moduleResolveModule);

        BaseViewController controller2 = this.controller.resolveItemController(categoryItem);
        // The resolved item controller is cast to Module, so it must implement Module or a
        // ClassCastException is thrown. The title is the record's "Title" value, cast to String.
        ModuleManager.getInstance().openModule(moduleResolveModule, (Module) controller2, true, (String)category.values.get("Title"));

        ModuleManager.getInstance().notifyListener("Category", category, controller, moduleResolveModule);
    }
}
