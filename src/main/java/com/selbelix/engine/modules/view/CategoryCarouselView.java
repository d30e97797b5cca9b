/*
 * Fills the carousel with categories fetched by a CartFetcher created for CategoryList. setUp
 * creates the list and the fetcher, sets the batch size and passes the configured Filter to the
 * loader. Fetch callbacks append items, and onLoadFinished reloads the carousel. A DisplayEvent
 * message starts a fetch when the list is empty, and a Filter message re-applies a filter.
 * Selecting a category opens either another category list or an item list, sending it a Filter and
 * the Category.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.CartFetchCallbacks.DetailCallback;
import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CategoryCarouselView extends CarouselContainerView implements CartFetcherListener {

    public CategoryCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryCarouselView(Context context) {
        super(context);
    }

    /**
     * Loaded categories in fetch order, where carousel item i is element i. Each setUp replaces
     * the list with a new empty one.
     */
    protected ArrayList<CartImage> categories;
    /**
     * Holds the fetcher when it implements DetailCallback, otherwise null. When null, reload and
     * the Filter message leave the loader alone, and setUp passes it no filter.
     */
    protected DetailCallback dataLoader;

    @Override
    public void onError(CartFetcher sender, Throwable t) {
        showError(t);
    }

    @Override
    public void onItemsLoaded(CartFetcher sender, ArrayList<?> items) {
        // Items are appended unchecked as CartImage. The carousel is only reloaded once loading
        // finishes.
        categories.addAll((Collection<? extends CartImage>) items);
    }

    @Override
    public void onLoadFinished(CartFetcher sender, boolean hasMore) {
        // Dismisses the overlay that reload shows, then reloads so numberOfItems sees the whole
        // list.
        OverlayActivityIndicator.dismissForModule((Module) this);
        reloadData();

        int numberOfCells = categories.size();
        boolean trackingEnabled = (numberOfCells == sender.batchSize) && hasMore
                || numberOfCells < sender.batchSize && hasMore;
        AnalyticsDispatcher.getInstance().setTrackingEnabled(trackingEnabled, numberOfCells);
    }

    @Override
    protected void configureCell(Module cell, int index) {
        // An index outside the list leaves the cell as it was.
        if(cell != null && index >= 0 && index < categories.size()) {

            CartImage item = categories.get(index);

            // The cell receives the category's value map through a Dictionary notification.
            ModuleManager.getInstance().notifyListener("Dictionary", item.values, this, cell);
        }
    }

    @Override
    public void sendMessage(String name, Object data, Module fromController) {
        // DisplayEvent fetches only when nothing is loaded, so showing the carousel again keeps
        // its data. Filter calls cancel on the loader, or reset when cancel returns false, then
        // passes the new filter. It also tracks the filter as a deep link with keys prefixed by f.
        // Other names go to the empty base handler.
        if(name.equals("DisplayEvent")) {
            if(categories.size() == 0)
                reload();
        }
        else if(name.equals("Filter")) {
            Filter filter = (Filter) data;
            if(dataLoader != null) {
                if(!dataLoader.cancel())
                    dataLoader.reset();

                dataLoader.onDetail(filter);
            }
            AnalyticsDispatcher.getInstance().trackDeepLink(QueryStringUtils.flattenMap(filter.values, "f"));
        }
        else
            super.sendMessage(name, data, fromController);
    }

    void showError(Throwable t) {
        AppDialogs.showError(t, null);
    }

    @Override
    public void setUp() {

        // The list must exist before super.setUp, because it attaches this view as data source
        // and getBaseItemCount reads the list.
        categories = new ArrayList<CartImage>();
        super.setUp();

        // Each setUp asks the cart manager for a fresh CategoryList fetcher and registers this
        // view as its listener.
        CartFetcher fetcher = CartManager.getInstance().createFetcher("CategoryList");
        if(fetcher != null)
            fetcher.listener = this;

        if(fetcher instanceof  DetailCallback) {
            dataLoader = (DetailCallback) fetcher;
        }

        if(fetcher != null) {
            // A MaxCells value above zero sets the batch size; a missing, zero or negative value
            // gives 50.
            Integer maxLimit = ValueParser.toInteger(getModuleData().data.get("MaxCells"));
            if(maxLimit != null && maxLimit > 0)
                fetcher.batchSize = maxLimit;
            else
                fetcher.batchSize = 50;
        }

        // A Filter object goes to the loader whether or not the Filter map exists, but the deep
        // link is tracked only when the map exists.
        HashMap<String, Object> filterData = ValueParser.toMap(getModuleData().data.get("Filter"));
        Filter filter = new Filter();
        filter.setValues(filterData);
        if (dataLoader != null) {
            dataLoader.onDetail(filter);
        }

        if(filterData != null) {
            AnalyticsDispatcher.getInstance().trackDeepLink(QueryStringUtils.flattenMap(filter.values, "f"));
        }
    }

    @Override
    protected void onItemFocused(int index) {
        if(index >= 0 && index < categories.size()) {
            CartImage category = categories.get(index);
            String categoryId = (String) category.values.get("Id");
            String title = (String) category.values.get("Title");

            Boolean containsCategories = ValueParser.toBoolean(category.values.get("ContainsCategories"));

            if(containsCategories != null && containsCategories) {
                Integer categoryListModule = ValueParser.toInteger(getModuleData().data.get("CategoryListModule"));
                if(categoryListModule == null) {
                    Module parent = (Module) ModuleManager.getInstance().findViewController(this);
                    if(parent == null) return;

                    categoryListModule = parent.getModuleData().moduleId;
                }

                Module categoryListModuleView = ModuleManager.getInstance().resolveModule(categoryListModule, this);

                Filter filter = new Filter();
                filter.values.put("ParentId", categoryId);
                ModuleManager.getInstance().notifyListener("Filter", filter, this, categoryListModuleView);
                ModuleManager.getInstance().openModule(categoryListModuleView, this, true, title);

                ModuleManager.getInstance().notifyListener("Category", category, this, categoryListModuleView);
            }
            else {
                Integer itemListModule = ValueParser.toInteger(getModuleData().data.get("ItemListModule"));
                if(itemListModule == null) return;
                Module itemListModuleView = ModuleManager.getInstance().resolveModule(itemListModule, this);

                Filter filter = new Filter();
                filter.values.put("CategoryId", categoryId);
                ModuleManager.getInstance().notifyListener("Filter", filter, this, itemListModuleView);
                ModuleManager.getInstance().openModule(itemListModuleView, this, true, title);

                ModuleManager.getInstance().notifyListener("Category", category, this, itemListModuleView);
            }
            AnalyticsDispatcher.getInstance().trackTiming(categoryId, title,
                    ModuleManager.getInstance().getModulePath(this));
        }
    }

    @Override
    protected int getBaseItemCount() {
        return categories.size();
    }

    /**
     * Clears the list and shows a blocking overlay, then restarts the loader; onLoadFinished
     * dismisses the overlay. Without a loader nothing happens and the list is kept.
     */
    void reload() {

        if(dataLoader != null) {
            if(!dataLoader.cancel())
                dataLoader.reset();

            categories.clear();
            OverlayActivityIndicator.showForModule((Module) this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, (String)null);

            dataLoader.start();
        }
    }
}
