/*
 * Shows products in a paged grid backed by a cart fetcher. setUp picks the "ItemList_ver2"
 * fetcher, falling back to "ItemList". It rounds the batch size up to a multiple of the column
 * count and builds the filter list from the "Filters" setting. Pages arrive through onItemsLoaded,
 * which appends them and refreshes the grid, and onLoadFinished, which records whether another
 * page exists. Reaching the end of the scroll starts the next page. Filter messages merge into the
 * stored filter list and hand it back to the fetcher, and a cell click opens the item module with
 * its product.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartFetchCallbacks.DetailsCallback;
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
import java.util.Locale;

public class ItemGridView extends GridContainerView implements CartFetcherListener {

	@Override
	protected void createAdapter(Context context, LayoutInflater inflater) {
		// The adapter is built on the items list itself. That is why setUp assigns items before
		// calling super.setUp().
		adapter = new CellAdapter<Product>(context, 0, items, inflater);
		setAdapter(adapter);
	}

	public ItemGridView(Context context) {
		super(context);
	}

	public ItemGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected ArrayList<Product> items;
	/**
	 * The fetcher viewed as a DetailsCallback; null when no fetcher exists or it has another type,
	 * so fetching and filtering are skipped.
	 */
	protected DetailsCallback cartList;
	/**
	 * Filters collected from the "Filters" setting and from later filter messages; the fetcher
	 * always receives this whole list.
	 */
	protected ArrayList<Filter> filters;

	@Override
	public void onError(CartFetcher fetcher, Throwable exception) {
		// log error
		logError(exception);
	}

	@Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> list) {
		// remove indicator
		OverlayActivityIndicator.dismissForModule(this);
		
		// The first page is flagged when the list was empty before these items were appended.
		boolean initialLoad = items.size() == 0;
		items.addAll((Collection<? extends Product>)list);
		refresh(initialLoad, false);
	}

	@Override
	public void onLoadFinished(CartFetcher fetcher, boolean nextEnabled) {
		// loading mirrors nextEnabled, so it is true only while the fetcher reports another page.
		loading = nextEnabled;
		refresh(false, true);
		
		// update opt in
		int count = items.size();
		// With batchSize 48, 20 items and no next page, opt-in is true; 48 items with a next page
		// also gives true, and 48 items with no next page gives false.
		boolean optIn = count < fetcher.batchSize && !nextEnabled || count == fetcher.batchSize && nextEnabled;
		AnalyticsDispatcher.getInstance().setOptIn(optIn, count);
		
		// remove indicator
		OverlayActivityIndicator.dismissForModule(this);
	}

	@Override
	protected void bindCell(Module module, int position) {
		Log.v("catalog", String.format(Locale.US, "updateCell start index = %d", position));
		if (module != null) {
			View v = (View)module;
			
			Log.v("catalog", String.format(Locale.US, "updateCell before array index = %d, item list = %d", position, items.size()));
			
			// Each cell is hidden first and shown only when its position maps to a product, so
			// surplus cells stay GONE.
			v.setVisibility(View.GONE);
			if (position >= 0 && position < items.size()) {
				// notify item
				Product item = items.get(position);
				Log.v("catalog", String.format(Locale.US, "updateCell before send message = %d", position));
				ModuleManager.getInstance().notifyListener("Item", item, this, module);
				
				// display item
				v.setVisibility(View.VISIBLE);
				
				Log.v("catalog", String.format(Locale.US, "updateCell end index = %d", position));
			}
		}
	}

	@Override
	public void sendMessage(String signal, Object value, Module sender) {
		if (signal.equals("DisplayEvent")) {
			if (items.size() == 0) refreshItems();
		} else if (signal.equals("Action")) {
			String action = (String)value;
			// Only the "Refresh" action triggers a refetch; a null action is ignored.
			if (action != null && action.equals("Refresh")) refreshItems();
		} else if (signal.equals("Filter")) {
			Filter filter = (Filter)value;
			// apply filter
			if (cartList != null) {
				if (!cartList.cancel()) cartList.reset();
				// A single filter is converted with buildFilter before it is merged, while
				// "FilterArray" merges its filters as received.
				Filter f = filter.buildFilter();
				Filter.addFilter(filters, f);
				cartList.onDetails(filters);
			}
			// report filter query
			AnalyticsDispatcher.getInstance().trackNotification(QueryStringUtils.buildQuery(filters, "f"));
		} else if (signal.equals("FilterArray")) {
			// This local list shadows the field, so this.filters below is the stored filter list.
			ArrayList<Filter> filters = (ArrayList<Filter>)value;
			// apply filters
			if (cartList != null) {
				if (!cartList.cancel()) cartList.reset();
				Filter.addFilters(this.filters, filters);
				cartList.onDetails(this.filters);
			}
			// report filter query
			AnalyticsDispatcher.getInstance().trackNotification(QueryStringUtils.buildQuery(this.filters, "f"));
		} else super.sendMessage(signal, value, sender);
	}

	void logError(Throwable exception) {
		AppDialogs.showError(exception, null);
	}

	@Override
	protected View createEmptyView(Context context, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.list_footer, null);
		
		TextView labelView = (TextView)view.findViewById(R.id.textviewLabel);
		labelView.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
		labelView.setText(R.string.item_not_found);
		// The label is widened to fill the footer, and the spinner below is hidden, leaving only
		// the not-found message.
		labelView.getLayoutParams().width = LayoutParams.FILL_PARENT;
		
		ProgressBar progressView = (ProgressBar)view.findViewById(R.id.activityIndicator);
		progressView.setVisibility(View.GONE);
		
		return view;
	}
	
	void refreshItems() {
		if (cartList != null) {
			// re-fetch list
			if (!cartList.cancel()) cartList.reset();
			items.clear();
			// show indicator
			OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
			// loading is cleared before the fetch starts and is set again by onLoadFinished.
			loading = false;
			cartList.start();
		}
	}

	@Override
	protected void onCellClick(Module sender, int index) {
		if (index < items.size()) {
			Product item = items.get(index);
			
			Integer itemModuleId = ValueParser.toInteger(getModuleData().data.get("ItemModule"));
			if (itemModuleId != null) {
				Module module = ModuleManager.getInstance().resolveModule(itemModuleId, this);
				ModuleManager.getInstance().openModule(module, this, true, getResources().getString(R.string.product_details));
				if (cartList.getCart() != null)
					ModuleManager.getInstance().notifyListener("Locale", cartList.getCart(), this, module);
				ModuleManager.getInstance().notifyListener("Item", item, this, module);

				// dispatch social action
				AnalyticsDispatcher.getInstance().trackSocial((String)item.values.get("Id"), (String)item.values.get("Title"), ModuleManager.getInstance().getModulePath(this));
				
				// hide keyboard
				BaseViewController.hideKeyboard(this);
			}
		}
	}

	@Override
	public void setUp() {
		items = new ArrayList<Product>();
		
		super.setUp();
		
		// create fetcher
		CartFetcher fetcher = CartManager.getInstance().createFetcher("ItemList_ver2");
		if (fetcher == null) fetcher = CartManager.getInstance().createFetcher("ItemList");
		if (fetcher != null) fetcher.listener = this;
		
		// extract fetcher callback
		if (fetcher instanceof DetailsCallback) cartList = (DetailsCallback)fetcher;
		
		if (fetcher != null) {
			// set batch size
			fetcher.batchSize = (fetcher.batchSize + columns - 1) / columns * columns;
		}
		
		// initialize item list
		filters = new ArrayList<Filter>();
		// This local list shadows the field; configured entries that are not maps are skipped.
		ArrayList<Object> filters = ValueParser.toList(getModuleData().data.get("Filters"));
		if (filters != null) {
			for (Object value : filters) {
				HashMap<String, Object> filterValues = ValueParser.toMap(value);
				if (filterValues != null) {
					Filter filter = new Filter();
					filter.setValues(filterValues);
					this.filters.add(filter);
				}
			}
		}
		// The fetcher receives the list even when it is empty.
		if (cartList != null) cartList.onDetails(this.filters);
		// The analytics query is sent only when a "Filters" setting existed.
		if (filters != null) AnalyticsDispatcher.getInstance().trackNotification(QueryStringUtils.buildQuery(this.filters, "f"));
	}

	@Override
	protected void onScrolledToEnd() {
		// Requests the next page; onLoadFinished sets loading again from nextEnabled.
		loading = false;
		if (cartList != null) cartList.start();
	}

}
