/*
 * Shows products in a carousel whose contents come from a cart fetcher. setUp creates an
 * "ItemList" fetcher, registers this view as its listener, sets the batch size and installs the
 * configured filter. Fetching starts on the first "DisplayEvent", or on a filter change once items
 * are shown, through refreshItems. The fetcher's callbacks append items and finally call
 * onLoadFinished, which reloads the carousel and reports an analytics opt-in. Each cell receives
 * its product's values as "Dictionary", and focusing an item opens the configured item module with
 * that product.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartFetchCallbacks.ItemCallback;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Product;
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

public class ItemCarouselView extends CarouselContainerView implements CartFetcherListener {

	public ItemCarouselView(Context context) {
		super(context);
	}

	public ItemCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemCarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected ArrayList<Product> items;
	/**
	 * The fetcher viewed as an ItemCallback; it stays null when no fetcher exists or it has
	 * another type, and then refreshing and filtering do nothing.
	 */
	protected ItemCallback itemList;

	@Override
	public void onError(CartFetcher fetcher, Throwable exception) {
		// log error
		logError(exception);
	}

	@Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> list) {
		// Items are only appended here; the carousel is redrawn once in onLoadFinished.
		items.addAll((Collection<? extends Product>)list);
	}

	@Override
	public void onLoadFinished(CartFetcher fetcher, boolean nextEnabled) {
		// remove indicator
		OverlayActivityIndicator.dismissForModule(this);
		
		reloadData();
		
		// update opt in
		int count = items.size();
		// && binds tighter than ||, so opt-in holds when a short final page came back or a full
		// page with more to come. With batchSize 50: count 30 and nextEnabled false gives true,
		// count 50 and nextEnabled true gives true, count 50 and nextEnabled false gives false.
		boolean optIn = fetcher.batchSize < count && !nextEnabled || fetcher.batchSize == count && nextEnabled;
		AnalyticsDispatcher.getInstance().setOptIn(optIn, count);		
	}

	@Override
	protected void configureCell(Module module, int position) {
		// The range check skips cells whose position has no product, such as while the list is
		// empty during a refetch.
		if (module != null && position >= 0 && position < items.size()) {
			// notify item
			Product item = items.get(position);
			ModuleManager.getInstance().notifyListener("Dictionary", item.values, this, module);
		}
	}

	@Override
	protected int getBaseItemCount() {
		return items.size();
	}

	@Override
	public void sendMessage(String signal, Object value, Module sender) {
		if (signal.equals("DisplayEvent")) {
			// Only the first display with no items starts a fetch; later displays keep the current
			// list.
			if (items.size() == 0) refreshItems();
		} else if (signal.equals("Filter")) {
			Filter filter = (Filter)value;
			// apply filter
			if (itemList != null) {
				// cancel is tried first; when it returns false, reset is called instead before the
				// new filter is installed.
				if (!itemList.cancel()) itemList.reset();
				// This installs the new filter. Items already shown are fetched again with it.
				itemList.onItem(filter);
				// When nothing has been shown yet, no fetch starts here; the next "DisplayEvent"
				// fetches with the new filter.
				if (items.size() > 0) refreshItems();
			}
			// report filter query
			AnalyticsDispatcher.getInstance().trackNotification(QueryStringUtils.buildQuery(filter.values, "f"));
		} else super.sendMessage(signal, value, sender);
	}

	void logError(Throwable exception) {
		AppDialogs.showError(exception, null);
	}

	@Override
	public void setUp() {
		// items must exist before super.setUp(), because getBaseItemCount and configureCell read
		// it without a null check.
		items = new ArrayList<Product>();
		
		super.setUp();
		
		// create fetcher
		CartFetcher fetcher = CartManager.getInstance().createFetcher("ItemList");
		if (fetcher != null) fetcher.listener = this;
		
		// extract fetcher callback
		if (fetcher instanceof ItemCallback) itemList = (ItemCallback)fetcher;
		
		if (fetcher != null) {
			// A missing, zero or negative "MaxCells" gives a batch size of 50.
			Integer maxCells = ValueParser.toInteger(getModuleData().data.get("MaxCells"));
			
			// set batch size
			if (maxCells != null && maxCells > 0) fetcher.batchSize = maxCells;
			else fetcher.batchSize = 50;
		}
		
		// initialize item list
		HashMap<String, Object> filter = ValueParser.toMap(getModuleData().data.get("Filter"));
		// A Filter is installed even when no "Filter" is configured; the analytics query is sent
		// only when one is.
		Filter f = new Filter();
		f.setValues(filter);
		if (itemList != null) itemList.onItem(f);
		if (filter != null) AnalyticsDispatcher.getInstance().trackNotification(QueryStringUtils.buildQuery(f.values, "f"));
	}

	@Override
	protected void onItemFocused(int position) {
		if (position < items.size()) {
			Product item = items.get(position);
			
			Integer itemModuleId = ValueParser.toInteger(getModuleData().data.get("ItemModule"));
			if (itemModuleId != null) {
				Module module = ModuleManager.getInstance().resolveModule(itemModuleId, this);
				ModuleManager.getInstance().openModule(module, this, true, getResources().getString(R.string.product_details));
                // Locale is sent before Item, so the item module already has the cart when the
                // product arrives.
                if (itemList.getCart() != null)
                        ModuleManager.getInstance().notifyListener("Locale", itemList.getCart(), this, module);
				ModuleManager.getInstance().notifyListener("Item", item, this, module);

				// dispatch social action
				AnalyticsDispatcher.getInstance().trackSocial((String)item.values.get("Id"), (String)item.values.get("Title"), ModuleManager.getInstance().getModulePath(this));
			}
		}
	}
	
	/**
	 * The overlay shown here is dismissed in onLoadFinished; the list is cleared first, so cells
	 * stay empty until the new items arrive.
	 */
	void refreshItems() {
		if (itemList != null) {
			// re-fetch list
			if (!itemList.cancel()) itemList.reset();
			items.clear();
			// show indicator
			OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
			itemList.start();
		}
	}

}
