/*
 * Shows categories fetched by a CartFetcher created for CategoryList in a grid, loading further
 * batches as the user scrolls to the end. setUp creates the list and the fetcher, rounds the batch
 * size to whole rows and passes the configured Filter to the loader. onItemsLoaded appends each
 * batch and refreshes the grid, and onLoadFinished sets loading from hasMore. onScrolledToEnd
 * starts the next batch. bindCell fills cells from the list, and a click opens either another
 * category list or an item list.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CategoryGridView extends GridContainerView implements CartFetcherListener {

    public CategoryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryGridView(Context context) {
        super(context);
    }

    /**
     * Loaded categories in fetch order, where grid index i is element i. The adapter and bindCell
     * both read it.
     */
    protected ArrayList<CartImage> categories;
    /**
     * Holds the fetcher when it implements DetailCallback, otherwise null. When null, reload,
     * paging and Filter messages leave the loader alone.
     */
    protected DetailCallback dataLoader;

    @Override
    protected void createAdapter(Context context, LayoutInflater inflater) {
        // Built over the list held in categories at call time. Note that setUp assigns a new
        // list to that field.
        adapter = new CellAdapter<CartImage>(context, 0, categories, inflater);
        setAdapter(adapter);
    }

    @Override
    public void onError(CartFetcher sender, Throwable t) {
        showError(t);
    }

    @Override
    public void onItemsLoaded(CartFetcher sender, ArrayList<?> items) {
        OverlayActivityIndicator.dismissForModule((Module) this);

        boolean first = categories.size() == 0;
        categories.addAll((Collection<? extends CartImage>) items);
        refresh(first, false);
    }

    @Override
    public void onLoadFinished(CartFetcher sender, boolean hasMore) {
        // loading follows hasMore after each load. onScrolledToEnd and reload clear it before
        // starting the loader.
        loading = hasMore;
        refresh(false, true);
        int numberOfCells = categories.size();
        // True for a full batch with more to come, or for a short final batch. With batch 51, 51
        // and hasMore gives true, 30 without more gives true, and 51 without more gives false.
        boolean trackingEnabled = (numberOfCells == sender.batchSize) && hasMore
                || numberOfCells < sender.batchSize && !hasMore;
        AnalyticsDispatcher.getInstance().setTrackingEnabled(trackingEnabled, numberOfCells);
    }

    @Override
    protected void bindCell(Module cell, int index) {
        if(cell != null) {
            View cellView = (View) cell;
            cellView.setVisibility(View.GONE);

            if(index >= 0 && index < categories.size()) {

                CartImage item = categories.get(index);

                ModuleManager.getInstance().notifyListener("Dictionary", item.values, this, cell);

                cellView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void sendMessage(String name, Object data, Module fromController) {
        // Behaves like the carousel: DisplayEvent fetches only when the list is empty. Filter
        // cancels or resets the loader, passes the filter and tracks it as a deep link with keys
        // prefixed by f.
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
    protected View createEmptyView(Context context, LayoutInflater inflater) {

        View categoryFooterView = inflater.inflate(R.layout.list_footer, null);

        TextView emptyLabel = (TextView) categoryFooterView.findViewById(R.id.textviewLabel);
        emptyLabel.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
        emptyLabel.setText(R.string.no_categories_found);
        emptyLabel.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        ProgressBar activityIndicator = (ProgressBar) categoryFooterView.findViewById(R.id.activityIndicator);
        activityIndicator.setVisibility(View.GONE);

        return categoryFooterView;
    }

    void reload() {

        if(dataLoader != null) {
            if(!dataLoader.cancel())
                dataLoader.reset();

            categories.clear();
            OverlayActivityIndicator.showForModule((Module) this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, (String)null);

            loading = false;
            dataLoader.start();
        }
    }

    @Override
    protected void onCellClick(Module cell, int index) {
        if(index < categories.size()) {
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
    public void setUp() {

        categories = new ArrayList<CartImage>();

        // columns is read below only after super.setUp has run.
        super.setUp();

        CartFetcher fetcher = CartManager.getInstance().createFetcher("CategoryList");
        if(fetcher != null)
            fetcher.listener = this;

        if(fetcher instanceof DetailCallback) {
            dataLoader = (DetailCallback) fetcher;
        }

        if(fetcher != null) {
            //set batchSize to be a multiple of column count
            fetcher.batchSize = ((fetcher.batchSize + columns - 1) / columns) * columns;
        }

        // A Filter object goes to the loader whether or not the Filter map exists; the deep link
        // is tracked only when the map exists.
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
    protected void onScrolledToEnd() {

        loading = false;
        if(dataLoader != null)
            dataLoader.start();
    }
}
