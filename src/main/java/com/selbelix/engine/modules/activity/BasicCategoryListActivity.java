package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ActivityModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Paged list of categories. Tapping a row opens a subcategory list or an item list.
 */
@Deprecated
public class BasicCategoryListActivity extends ActivityModule implements AbsListView.OnScrollListener, android.widget.AdapterView.OnItemClickListener, ImageCallback, CartFetcherListener {

    /**
     * Row views carry the id idOffset + position. The offset grows by 10000 on each reload, so
     * rows recycled from an earlier load never match. With offset 10000, row 3 gets 10003; after
     * one reload it gets 20003.
     */
    protected int idOffset;
    protected ListView listView;
    protected ArrayList<CartImage> categories;
    protected CartFetchCallbacks.DetailCallback categoryRequest;
    protected View footerView;
    protected boolean footerAdded;
    protected boolean hasMore;
    protected ArrayAdapter<CartImage> adapter;

    void openCategory(int index) {
        // An index outside the list is ignored. This includes the categoryId passed from setUp
        // when nothing has loaded yet.
        if ((index >= 0) && (index < categories.size())) {
            CartImage category = categories.get(index);
            String categoryId = (String) category.values.get("Id");
            String categoryTitle = (String) category.values.get("Title");
            //The category's ContainsCategories value decides which module to open next
            Boolean containsCategories = ValueParser.toBoolean(category.values.get("ContainsCategories"));

            // A missing or unparsable ContainsCategories counts as false and opens the item list.
            if ((containsCategories != null) && containsCategories) {
                //Subcategories open in the configured category list module, or the default module
                Integer moduleId = ValueParser.toInteger(getModuleData().data.get("CategoryListModule"));
                if (moduleId == null) {
                    moduleId = getModuleData().moduleId;
                }
                Module categoryList = ModuleManager.getInstance().resolveModule(moduleId, this);
                //Send a filter with a parent id to the subcategory model
                Filter filter = new Filter();
                filter.values.put("ParentId", categoryId);
                // The filter is sent before the module opens. The category is sent after it opens.
                ModuleManager.getInstance().notifyListener("Filter", filter, this, categoryList);
                ModuleManager.getInstance().openModule(categoryList, this, true, categoryTitle);
                ModuleManager.getInstance().notifyListener("Category", category, this, categoryList);
            } else {
                //This returns the module associated with the list of items
                Integer moduleId = ValueParser.toInteger(getModuleData().data.get("ItemListModule"));
                if (moduleId == null) {
                    // Without an ItemListModule, tapping a leaf category does nothing and is not
                    // tracked.
                    return;
                }
                Module articleList = ModuleManager.getInstance().resolveModule(moduleId, this);
                //Send a filter with this category to the item list module
                Filter filter = new Filter();
                filter.values.put("CategoryId", categoryId);
                ModuleManager.getInstance().notifyListener("Filter", filter, this, articleList);
                ModuleManager.getInstance().openModule(articleList, this, true, categoryTitle);
                ModuleManager.getInstance().notifyListener("Category", category, this, articleList);
            }
            AnalyticsDispatcher.getInstance().trackTiming(categoryId, categoryTitle, ModuleManager.getInstance().getModulePath(this));
        }
    }


    protected class CategoryAdapter extends ArrayAdapter<CartImage> {
        private LayoutInflater inflater;

        public CategoryAdapter(Context context, int resource, ArrayList<CartImage> objects, LayoutInflater inflater) {
            super(context, resource, objects);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            boolean newViewCreated = false;

            if (view == null) {

                //Create new view if the row does not exist
                view = inflater.inflate(R.layout.basiccategorylistactivity_list_item, parent, false);
                newViewCreated = true;
            } else {
                //Compare id with expected id for position
                if (view.getId() == (idOffset + position)) {
                    return view;
                }
            }

            TextView label = (TextView) view.findViewById(R.id.textviewTitle);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageviewThumbnail);
            //Update view controls

            Drawable background;
            // Even rows use RowBackground1 and odd rows use RowBackground2.
            if (position % 2 == 0) {
                background = getModuleData().getDrawable("RowBackground1", 0xfff0f0f0);
            } else {
                background = getModuleData().getDrawable("RowBackground2", 0xffe5e5e5);
            }

            // The title color is set only on a fresh inflation. Recycled rows keep the color they
            // already have.
            if (newViewCreated) {
                //Configure the not-reusable properties of the view controls
                label.setTextColor(getModuleData().getColor2("Title", 0xFF000000));
            }

            //Set the reusable properties
            view.setBackgroundDrawable(background);
            //Update data properties for the row
            CartImage category = getItem(position);
            // The id is set before the thumbnail load starts, so onSuccess can find this row by
            // index + idOffset.
            view.setId(idOffset + position);

            label.setText((String) category.values.get("Title"));

            //If there is no image attempt to load one
            if (category.image == null) {
                //Load placeholder image
                String placeholderUrl = (String) getModuleData().data.get("PlaceholderImage");
                Bitmap placeholder = null;

                if (placeholderUrl != null) {
                    placeholder = ConfigurationManager.getInstance().loadThumbnail(placeholderUrl);
                }
                if (placeholder != null) {
                    imageView.setImageBitmap(placeholder);
                } else {
                    //Load a default placeholder
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder));
                }

                //Check if we started load for image
                if (!category.enabled) {
                    category.enabled = true;
                    String url = (String) category.values.get("ThumbnailUrl");
                    loadThumbnail(url, position, imageView);
                }

            } else {
                imageView.setImageBitmap(category.image);
            }
            return view;
        }
    }

    protected void setupAdapter(final Context context, LayoutInflater inflater) {
        adapter = new CategoryAdapter(context, 0, categories, inflater);
        listView.setAdapter(adapter);
    }

    @Override
    public void onSuccess(Bitmap image, Object tag) {
        // The tag is the row id (position + idOffset) set in loadThumbnail.
        int index = (Integer) tag - idOffset;
        if ((index >= 0) && (index < categories.size())) {
            CartImage category = categories.get(index);
            if (category.image == null) { //This is to ensure that we are not setting the image twice when a cell is on screen
                category.image = image;
                //Update the row only if it is still shown for this category
                View view = listView.findViewById(index + idOffset);
                if (view != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageviewThumbnail);
                    imageView.setImageBitmap(image);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable error, Object tag) {
        //Thumbnail load failures are ignored
    }

    /**
     * Creates the list view of the module.
     *
     * @param inflater           The LayoutInflater used to inflate the view.
     * @param container          The parent view used to generate the LayoutParams of the view.
     * @param savedInstanceState Previously saved state, if any.
     * @return The inflated list view
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (ViewGroup) inflater.inflate(R.layout.list_view, container, false);
        return view;
    }

    /**
     * Initial configuration for the view.
     *
     * @param view               The View returned by onCreateView.
     * @param savedInstanceState Previously saved state, if any.
     */
    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        listView = (ListView) view;
        // This is the first id offset. reloadCategories raises it in steps of 10000.
        idOffset = 10000;

        listView.setBackgroundDrawable(getModuleData().getDrawable("Background", 0xffffffff));

        //The footer is added before the adapter is set and removed again afterwards
        footerView = inflater.inflate(R.layout.list_footer, null);
        ((TextView) footerView.findViewById(R.id.textviewLabel)).setTextColor(getModuleData().getColor2("Text", 0xff999999));

        footerAdded = false;
        // The footer exists when setAdapter runs, so ListView wraps the adapter. That lets the
        // footer be added and removed later on older platform versions.
        listView.addFooterView(footerView);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        setupAdapter(context, inflater);

        listView.removeFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        listView.setDivider(getModuleData().getDrawable("Border", 0xffd0d0d0));
        listView.setDividerHeight(1);
    }

    void loadThumbnail(String url, int index, ImageView imageView) {
        // Without an image view, the loader is asked for size 0 by 0.
        int width = 0;
        int height = 0;
        if (imageView != null) {
            width = imageView.getWidth();
            height = imageView.getHeight();
        }

        AssetLoader.getInstance().load(url, this, index + idOffset, width, height);
    }

    // ------------------------
    // Module events (Activity)
    // ------------------------
    @Override
    public void clearView() {
        //Hide activity indicator (overlay)
        OverlayActivityIndicator.dismissForModule(this);
        super.clearView();
    }

    /**
     * Resets the category list and sets up the category fetcher with the module's filter.
     */
    @Override
    public void setUp() {
        //Clear category view specific data
        categories = new ArrayList<CartImage>();
        CartFetcher fetcher = CartManager.getInstance().createFetcher("CategoryList");
        if (fetcher != null) {
            fetcher.listener = this;
        }

        if ((fetcher instanceof CartFetchCallbacks.DetailCallback)) {
            categoryRequest = (CartFetchCallbacks.DetailCallback) fetcher;
        }

        Filter filter = new Filter();
        filter.setValues(ValueParser.toMap(getModuleData().data.get("Filter")));

        if (categoryRequest != null) {
            categoryRequest.onDetail(filter);
        }

        // Runs before any category has loaded, so it opens only what the index check allows.
        openCategory(getModuleData().moduleId);
    }

    /**
     * Starts loading the categories when the list is still empty.
     */
    @Override
    public void logAppearance() {
        super.logAppearance();

        // Loads only when the list is empty. hasMore stays false until onLoadFinished reports more
        // pages.
        if ((categories.size() == 0) && (categoryRequest != null)) {
            //Show activity indicator (overlay)
            OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);

            hasMore = false;
            categoryRequest.start();
        }
    }

    void notifyAdapter() {
        if ((listView != null) && (adapter != null)) {
            adapter.notifyDataSetChanged();
        }
    }

    void reloadCategories() {
        hasMore = false;
        categories.clear();

        if (footerAdded) {
            listView.removeFooterView(footerView);
            footerAdded = false;
        }

        notifyAdapter();
        idOffset += 10000;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        openCategory(position);
    }

    // ---------------------------
    // List and fetcher callbacks
    // ---------------------------
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page loads when the last visible row reaches the row before the end. Twenty
        // rows with five shown from row 15 gives 20 >= 19. hasMore is cleared first, so further
        // scrolling does not start a second request.
        if (hasMore && (((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) ? true : false)) {
            hasMore = false;
            categoryRequest.start();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onLoadFinished(CartFetcher loader, boolean hasMoreItems) {
        hasMore = hasMoreItems;

        // An empty result shows a "no categories" footer without a spinner.
        if (categories.size() == 0) {
            ((TextView) footerView.findViewById(R.id.textviewLabel)).setText(R.string.no_categories_found);
            ((ProgressBar) footerView.findViewById(R.id.activityIndicator)).setVisibility(View.GONE);

            if (!footerAdded) {
                listView.addFooterView(footerView);
                footerAdded = true;
            }
        } else if (hasMore) {
            // The fetcher's batch size is shown as the number of categories still to come.
            int more = loader.batchSize;
            //There may be more categories
            String templateLabel = view.getContext().getString(R.string.loading_next_x);
            String label = String.format(Locale.US, templateLabel, more);
            ((TextView) footerView.findViewById(R.id.textviewLabel)).setText(label);
            ((ProgressBar) footerView.findViewById(R.id.activityIndicator)).setVisibility(View.VISIBLE);

            if (!footerAdded) {
                listView.addFooterView(footerView);
                footerAdded = true;
            }
        } else {
            //There are no more categories
            if (footerAdded) {
                listView.removeFooterView(footerView);
                footerAdded = false;
            }
        }
        notifyAdapter();
    }

    @Override
    public void onError(CartFetcher loader, Throwable e) {
        //Hide activity indicator (overlay)
        OverlayActivityIndicator.dismissForModule(this);
        handleError(e);
    }

    @Override
    public void onItemsLoaded(CartFetcher loader, ArrayList<?> items) {
        //Hide activity indicator (overlay)
        OverlayActivityIndicator.dismissForModule(this);

        // New pages are appended to the existing list.
        categories.addAll((Collection<? extends CartImage>) items);
        notifyAdapter();
    }

    // ---------------------------
    // Message delegation
    // ---------------------------

    /**
     * Method for communication between modules.
     *
     * @param type   The action name for the message.
     * @param value  The value of the message.
     * @param sender The source module for this message.
     */
    @Override
    public void sendMessage(String type, Object value, Module sender) {
        if (type.equals("Filter")) {
            if (categoryRequest != null) {
                // A running request is stopped, or reset when it cannot be cancelled, before the
                // new filter is applied.
                if (!categoryRequest.cancel()) {
                    categoryRequest.reset();
                }
                Filter filter = (Filter) value;
                categoryRequest.onDetail(filter);
            }

            // The list is cleared only after the view exists. Clearing also bumps idOffset.
            if (view != null) {
                reloadCategories();
            }
        }
    }

    /**
     * Shows the error to the user.
     *
     * @param error An error object
     */
    void handleError(Throwable error) {
        AppDialogs.showError(error, null);
    }
}
