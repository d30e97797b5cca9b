/*
 * Shows products from the "ItemList" cart fetcher in a ListView, adding each batch the fetcher
 * delivers and asking for the next batch when the user scrolls near the end. setUp() creates the
 * fetcher and a Filter built from the "Filter" config, onViewCreated() builds the header modules
 * from "TopViews", the footer and the adapter, and logAppearance() starts the first fetch, or
 * waits for a search query when "TitleSearch" is on. onItemsLoaded() appends rows and
 * onLoadFinished() sets hasMore and the footer state. Thumbnails load asynchronously with the
 * Product as tag, and onSuccess() finds the row through its view id, idOffset + index. A search or
 * a "Filter" message resets the fetcher, applies the new filter and empties the list through
 * resetList(), which moves idOffset.
 */
package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ActivityModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Product list fed in batches by the "ItemList" fetcher, with optional header modules from
 * "TopViews", a paging footer and an optional title search. setupAdapter() hands items to the
 * adapter, so setUp() must have created that list before the view is built.
 */
@Deprecated
public class BasicItemListActivity extends ActivityModule implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ImageCallback, CartFetcherListener {

	/**
	 * Each row's view id is set to idOffset + position, so a recycled view that already shows a
	 * position is returned untouched, and onSuccess can find the row that shows a loaded
	 * thumbnail.
	 */
	protected class ItemAdapter extends ArrayAdapter<Product> {

		private LayoutInflater inflater;

		public ItemAdapter(Context context, int textViewResourceId, ArrayList<Product> objects, LayoutInflater inflater) {
			super(context, textViewResourceId, objects);
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			boolean isNew;
			// A null convertView is inflated and marked new, and a recycled view holding another
			// position is rebound. Text colours are set only on new views because recycled ones
			// already carry them.
			if (view == null) {
				view = inflater.inflate(R.layout.basicitemlistactivity_list_item, parent, false);
				isNew = true;
			} else if (view.getId() == idOffset + position) {
				// the row already shows this position
				return view;
			} else
				isNew = false;
	
			TextView textviewTitle = (TextView) view.findViewById(R.id.textviewTitle);
			TextView textviewPrice = (TextView) view.findViewById(R.id.textviewPrice);
			ImageView imageviewThumbnail = (ImageView) view.findViewById(R.id.imageviewThumbnail);
			
			Drawable background;
			// Rows alternate backgrounds by position parity: position 3 gives 3 % 2 = 1, so it
			// uses "RowBackground2" with default 0xFFE5E5E5.
			if (position % 2 == 0) {
				background = getModuleData().getDrawable("RowBackground1", 0xFFF0F0F0);
			} else {
				background = getModuleData().getDrawable("RowBackground2", 0xFFE5E5E5);
			}
	
			if (isNew) {
				textviewTitle.setTextColor(getModuleData().getColor2("Title", 0xFF000000));
				textviewPrice.setTextColor(getModuleData().getColor2("Price", 0xFF666666));
			}
	
			view.setBackgroundDrawable(background);
	
			Product item = getItem(position);
			// With idOffset 10000, position 7 gets id 10007. After one resetList() the same
			// position gets 20007, so it no longer matches an old row.
			view.setId(idOffset + position);
			textviewTitle.setText((String) item.values.get("Title"));
			Object price = item.values.get("Price");
			if (price != null) {
				// The price is kept as a string. A value that does not parse becomes 0, and a zero
				// price shows an empty label just like a missing one.
				float p = ValueParser.parseFloatOr((String)price, 0.0f);
				if (p != 0.0f)
					textviewPrice.setText(CartManager.getInstance().formatPrice(p));
				else
					textviewPrice.setText(null);
			} else
				textviewPrice.setText(null);
	
			// Until the image arrives the row shows the "PlaceholderImage" thumbnail if it is
			// configured and loads, otherwise the built-in placeholder drawable.
			if (item.image == null) {
				String thumbnailimageName = (String)getModuleData().data.get("PlaceholderImage");
				Bitmap thumbnailImage = thumbnailimageName!=null ? ConfigurationManager.getInstance().loadThumbnail(thumbnailimageName) : null;
				if (thumbnailImage != null)
					imageviewThumbnail.setImageBitmap(thumbnailImage);
				else
					imageviewThumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder));
				// Product.enabled serves as a request-once flag here. Later bindings of the same
				// product only show the placeholder until onSuccess stores the image.
				if (!item.enabled) {
					// the thumbnail has not been requested yet, request it now
					item.enabled = true;
					String thumbnailUrl = (String) item.values.get("ThumbnailUrl");
					// the product at this position travels as the loader tag and comes back to
					// onSuccess, which looks it up in items.
					loadThumbnail(thumbnailUrl, position, imageviewThumbnail);
				}
			} else {
				// Loaded images stay on the Product, so a rebound row shows them at once without a
				// new request.
				imageviewThumbnail.setImageBitmap(item.image);
			}
			return view;
		}
	}

	protected ListView listView;
	protected ArrayList<Product> items;
	protected ArrayAdapter<Product> adapter;
	/**
	 * Set by onLoadFinished() and cleared before each fetch starts, so onScroll() starts at most
	 * one fetch per batch.
	 */
	protected boolean hasMore;
	protected CartFetchCallbacks.ItemCallback dataSource;
	protected View footerView;
	/**
	 * Tracks whether the footer is attached, so it is never added or removed twice.
	 */
	protected boolean footerShown;
	/**
	 * Base for row view ids. It starts at 10000 in onViewCreated() and grows by 10000 on each
	 * resetList().
	 */
	protected int idOffset;
	protected SearchView searchView;
	protected ArrayList<Module> topModules;
	protected Filter filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.list_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Context context = view.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		listView = (ListView)view;
		// Each "TopViews" entry must be a map with a "Module" id. Only created modules that are
		// Views become list headers, and the other entries are skipped.
		ArrayList<Object> topviews = ValueParser.toList(getModuleData().data.get("TopViews"));
		if (topviews!=null && topviews.size()>0) {
			topModules = new ArrayList<Module>();
			for (Object obj : topviews) {
				HashMap<String,Object> cfg = ValueParser.toMap(obj);
				if (cfg!=null) {
					Integer moduleId = ValueParser.toInteger(cfg.get("Module"));
					if (moduleId!=null) {
						Module m = ModuleManager.getInstance().createView(moduleId, this, true, context);
						if (m!=null && m instanceof View) {
							listView.addHeaderView((View)m);
							topModules.add(m);
						}
					}
				}
			}	
		}
		idOffset = 10000;
		Drawable background = getModuleData().getDrawable("Background", 0xFFFFFFFF);
		view.setBackgroundDrawable(background);

		// The footer is added before setupAdapter() so the ListView wraps the adapter in a way
		// that later allows the footer to be added and removed. It is then removed at once and
		// stays hidden until onLoadFinished() has a status to show.
		footerView = inflater.inflate(R.layout.list_footer, null);
		TextView textviewLabel = (TextView) footerView.findViewById(R.id.textviewLabel);
		textviewLabel.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
		footerShown = false;
		listView.addFooterView(footerView);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		setupAdapter(context, inflater);
		listView.removeFooterView(footerView);
		listView.setFooterDividersEnabled(false);

		Drawable divider = getModuleData().getDrawable("Border", 0xFFD0D0D0);
		listView.setDivider(divider);
		listView.setDividerHeight(1);

		Boolean titleSearch = ValueParser.toBoolean(getModuleData().data.get("TitleSearch"));
		if (titleSearch != null && titleSearch) {
			SearchView search = new SearchView(this.getActivity());
			search.setIconifiedByDefault(false);
			search.setIconified(true);
			search.setQueryHint("Search here");
			// Looks up the platform's internal search text field so its hint can be drawn
			// half-transparent white and its text white.
			int id = search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchText = (EditText)search.findViewById(id);
			searchText.setHintTextColor(0x80FFFFFF);
			searchText.setTextColor(0xffffffff);
			// Only submission runs a search. Returning false on text changes leaves them to the
			// SearchView's default handling.
			search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					search(query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});

			searchView = search;
			navigationCallback.setCustomView(searchView);

		} else {
			searchView = null;
		}
	}

	protected void setupAdapter(Context context, LayoutInflater inflater) {
		adapter = new ItemAdapter(context, 0, items, inflater);
		listView.setAdapter(adapter);
	}

	/**
	 * Only the first image is stored on the product. If the row is off screen, findViewById
	 * returns null and getView shows the stored image later.
	 */
	@Override
	public void onSuccess(Bitmap image, Object tag) {
		// The tag is the product passed by loadThumbnail. Products that are no longer in the list
		// after it was cleared are dropped.
		int index = items.indexOf(tag);
		if (index < 0)
			return;
		Product item = items.get(index);
		if (item.image == null) {
			item.image = image;
			View view = listView.findViewById(idOffset + index);
			if (view != null) {
				ImageView imageviewThumbnail = (ImageView) view.findViewById(R.id.imageviewThumbnail);
				imageviewThumbnail.setImageBitmap(image);
			}
		}
	}

	@Override
	public void onFailure(Throwable e, Object tag) {
	}

	/**
	 * The ImageView's current size is passed as the target size. It is 0 x 0 when the view is not
	 * laid out yet or no view is given.
	 */
	void loadThumbnail(String thumbnailPath, int position, ImageView imageView) {
		int width = 0;
		int height = 0;

		if (imageView != null) {
			width = imageView.getWidth();
			height = imageView.getHeight();
		}

		AssetLoader.getInstance().load(thumbnailPath, this, items.get(position), width, height);
	}

	@Override
	public void onLoadFinished(CartFetcher fetcher, boolean hasMore) {
		this.hasMore = hasMore;
		if (items.size() == 0) {
			TextView textviewLabel = (TextView) footerView.findViewById(R.id.textviewLabel);
			textviewLabel.setText(R.string.no_items_found);
			ProgressBar activityIndicator = (ProgressBar) footerView.findViewById(R.id.activityIndicator);
			activityIndicator.setVisibility(View.GONE);
			if (!footerShown) {
				listView.addFooterView(footerView);
				footerShown = true;
			}
		} else if (this.hasMore) {
			int batchSize = fetcher.batchSize;
			View view = this.view;
			TextView textviewLabel = (TextView) footerView.findViewById(R.id.textviewLabel);
			textviewLabel.setText(String.format(Locale.US, view.getContext().getString(R.string.loading_next_x), batchSize));
			ProgressBar activityIndicator = (ProgressBar) footerView.findViewById(R.id.activityIndicator);
			activityIndicator.setVisibility(View.VISIBLE);
			if (!footerShown) {
				listView.addFooterView(footerView);
				footerShown = true;
			}
		} else {
			if (footerShown) {
				listView.removeFooterView(footerView);
				footerShown = false;
			}
		}
		refresh();
	}

	@Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {

		// Dismisses the overlay shown by logAppearance() or search(), then appends the batch. The
		// cast assumes the fetcher delivers Product objects.
		OverlayActivityIndicator.dismissForModule(this);
		this.items.addAll((Collection<? extends Product>) items);
		refresh();
	}


	void refresh() {
		if (listView != null && adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Clearing hasMore stops onScroll() from starting a fetch until the next onLoadFinished().
	 */
	void resetList() {
		hasMore = false;
		items.clear();
		if (footerShown) {
			listView.removeFooterView(footerView);
			footerShown = false;
		}
		refresh();
		// shift the row ids so rows of the previous list are not reused as-is
		idOffset += 10000;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position counts header views. With 2 headers, position 2 opens items[0].
		// Header clicks give a negative index and footer clicks an index past the end, and
		// openItem() ignores both.
		openItem(position - listView.getHeaderViewsCount());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes headers and the footer. With first 15, visible 5 and total 21,
		// 20 >= 20 starts the next batch. hasMore is cleared first so further scroll events for
		// the same batch do nothing.
		if (hasMore && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			hasMore = false;
			dataSource.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the keyboard once the user starts dragging, but only when a search view exists.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (searchView != null) {
				hideCurrentKeyboard();
			}
		}
	}

	void handleError(Throwable error) {
		AppDialogs.showError(error, null);
	}

	/**
	 * Does nothing without "ItemModule". Otherwise it opens that module titled with the product
	 * title, sends it the cart as "Locale" when present and the product as "Item", then tracks the
	 * event.
	 */
	void openItem(int index) {
		if (index < 0 || index >= items.size())
			return;
		Product item = items.get(index);

		Integer itemModuleId = ValueParser.toInteger(getModuleData().data.get("ItemModule"));
		if (itemModuleId != null) {
			Module itemModule = ModuleManager.getInstance().resolveModule(itemModuleId, this);
			
			ModuleManager.getInstance().openModule(itemModule, this, true, (String) item.values.get("Title"));
			if (dataSource.getCart() != null)
				ModuleManager.getInstance().notifyListener("Locale", dataSource.getCart(), this, itemModule);
			ModuleManager.getInstance().notifyListener("Item", item, this, itemModule);
			AnalyticsDispatcher.getInstance().trackSocial((String)item.values.get("Id"), (String)item.values.get("Title"), ModuleManager.getInstance().getModulePath(this));
		}
	}

	@Override
	public void onError(CartFetcher fetcher, Throwable error) {
		handleError(error);
	}

	/**
	 * dataSource stays null unless the fetcher implements ItemCallback, and then no fetch ever
	 * starts. The configured filter is handed to the source before its first start.
	 */
	@Override
	public void setUp() {
		items = new ArrayList<Product>();
		CartFetcher cartFetcher = CartManager.getInstance().createFetcher("ItemList");
		if (cartFetcher != null) {
			cartFetcher.listener = this;
		}
		if (cartFetcher instanceof CartFetchCallbacks.ItemCallback) {
			this.dataSource = (CartFetchCallbacks.ItemCallback)cartFetcher;
		}
		filter = new Filter();
		HashMap<String,Object> values = ValueParser.toMap(getModuleData().data.get("Filter"));
		filter.setValues(values);
		if (dataSource!=null)
			dataSource.onItem(filter);
		
		setName(getModuleData().name);
	}

	@Override
	public void logAppearance() {
		super.logAppearance();
		if (searchView != null) {
		}
		dispatchToTopModules("DisplayEvent", null);
		
		// Runs only while the list is empty. With title search it focuses the field and shows the
		// keyboard to wait for a query. Otherwise it shows the overlay and starts the first fetch.
		if (items.size() == 0) {
			Boolean titleSearch = ValueParser.toBoolean(getModuleData().data.get("TitleSearch"));
			if (titleSearch != null && titleSearch) {
				searchView.requestFocus();
				toggleKeyboard(searchView, true);
			} else if (dataSource!=null) {
				OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
				hasMore = false;
				dataSource.start();
			}
		}
	}
	
	/**
	 * The fetcher is cancelled, or reset if cancel fails, before the query replaces the filter's
	 * "Title". The list is emptied before start() so no old rows remain when the new batch
	 * arrives.
	 */
	void search(String query) {
		Log.v("selbelix", String.format(Locale.US, "searching for %s", query));

		searchView.clearFocus();
		hideCurrentKeyboard();
		if (dataSource!=null) {
			if (!dataSource.cancel())
				dataSource.reset();
			filter.values.put("Title", query);
			dataSource.onItem(filter);
			resetList();
			OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
			dataSource.start();
			AnalyticsDispatcher.getInstance().trackPurchase(query);
		}
	}

	@Override
	public void clearView() {
		OverlayActivityIndicator.dismissForModule(this);
		if (topModules!=null) {
			for (Module m : topModules) {
				if (m instanceof Callback)
					((Callback)m).onComplete();
			}
			topModules.clear();
		}
		super.clearView();
	}
	
	@Override
	public void sendMessage(String key, Object value, Module originator) {
		dispatchToTopModules(key, value);
		if (key.equals("Filter")) {
			if (dataSource!=null) {
				if (!dataSource.cancel())
					dataSource.reset();
				filter = (Filter)value;
				dataSource.onItem(filter);
			}
			if (view!=null)
				resetList();
		}
	}

	void dispatchToTopModules(String key, Object value) {
		if (topModules!=null) {
			for (Module m : topModules)
				ModuleManager.getInstance().notifyListener(key, value, this, m);
		}
	}
	
	
}
