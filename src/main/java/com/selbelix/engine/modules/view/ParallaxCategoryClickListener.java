/*
 * Opens the item-list module configured under the ItemListModule key for the tapped category.
 * Before opening, it sends the module a filter on the category id, and after opening it sends the
 * category item itself.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

class ParallaxCategoryClickListener implements View.OnClickListener {
    final CategoryParallaxView.CategoryAdapter owner;
    final CategoryParallaxView.CategoryItemData item;

    ParallaxCategoryClickListener(CategoryParallaxView.CategoryAdapter adapter, CategoryParallaxView.CategoryItemData categoryItem) {
        owner = adapter;
        item = categoryItem;
    }

    @Override
    public void onClick(View v) {
        if (owner.parallaxView.moduleData.data.containsKey("ItemListModule")) {
            Integer moduleId = ValueParser.toInteger(owner.parallaxView.moduleData.data.get("ItemListModule"));

            // A null id ends the click here, as does a module that cannot be resolved.
            if (moduleId != null) {
                Module module = ModuleManager.getInstance().resolveModule(moduleId, owner.parallaxView);
                if (module != null) {
                    Filter filter = new Filter();
                    filter.values.put("CategoryId", item.getItemId());
                    // The filter notification comes before openModule, so the module has it when
                    // opened. The category notification follows after opening.
                    ModuleManager.getInstance().notifyListener("Filter", filter, owner.parallaxView, module);
                    ModuleManager.getInstance().openModule(module, owner.parallaxView, true, item.getTitle());
                    // The category is looked up by the item's index in the view's list, so that
                    // index must still be valid when the click arrives.
                    ModuleManager.getInstance().notifyListener("Category", owner.parallaxView.items.get(item.getIndex()), owner.parallaxView, module);
                }
            }
        }
    }
}
