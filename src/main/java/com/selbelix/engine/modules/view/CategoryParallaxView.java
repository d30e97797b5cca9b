/*
 * Shows loaded category items as a vertical list of rows that expand and collapse with a parallax
 * effect as they scroll. The call order matters: setModuleData, then setUp, which builds the data
 * fetcher and loads effect textures; a "DisplayEvent" message then starts the first load when the
 * list is empty. Fetcher callbacks post runnables that change the items on the UI thread's queue.
 * CategoryLayoutManager sizes each row from its vertical position, between itemHeight and three
 * times itemHeight, and animates the row's title, subtitle, overlay and image. CategoryAdapter
 * binds each row from getItemData and loads its image through AssetLoader, passing a
 * ColorAdjustTransform built from those textures, while fling snaps the scroll to whole pages.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.CartFetchCallbacks.DetailCallback;
import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.AttributedTextBuilder;
import com.selbelix.engine.helpers.BitmapTransformation;
import com.selbelix.engine.helpers.ColorAdjustTransform;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Configuration:
 *  - TitleField
 *  - SubtitleField
 */
public class CategoryParallaxView extends RecyclerView implements CartFetcherListener, Module
{
    /**
     * Boxed constants: applyItemTransform compares a view's tag to TYPE_ITEM by reference, so tags
     * must be set from these same objects, as bindItem does. Comparisons with the int viewType
     * unbox them instead.
     */
    private static final Integer TYPE_ITEM    = 0;
    private static final Integer TYPE_LOADING = 1;

    /**
     * When true, the adapter adds one extra TYPE_LOADING position at index items.size(), and
     * binding near the end schedules the next batch.
     */
    boolean showLoadingFooter;
    /**
     * Set true by showLoading and cleared by onError and setUp.
     */
    boolean isLoading;

    /**
     * Created in setUp, so it is null until setUp has run.
     */
    CartFetcher dataSource;
    List<CartImage> items;

    CategoryLayoutManager layoutManager;
    CategoryAdapter adapter;

    /**
     * onLayoutChildren lays out only while this is true and clears it after a pass.
     */
    boolean needsRelayout;

    /**
     * Collapsed row height in pixels, and a third of a fully expanded row; at a density of 2 this
     * is 160 px, so an expanded row is 480 px.
     */
    final int itemHeight = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
    
    /**
     * One slot per "ImageEffects" entry, filled by loadTextures; a slot stays null when its entry
     * has no matching URL, and bindItem picks a slot by position modulo the length.
     */
    private Bitmap[] textureBitmaps;
    private Bitmap[] colorizeBitmaps;
    ModuleData moduleData;
    
    /**
     * fling compares the fling speed against fractions of this value to choose how many pages to
     * jump.
     */
    private final int maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
 
    /**
     * Defaults passed to each ColorAdjustTransform; setUp replaces them when the module data has
     * the matching keys.
     */
    private float imageOpacity = 0.5f;
    private float imageContrast = 0.5f;
    private float imageSaturation = 0.5f;
    
    /**
     * Set in setUp when "TitleTextFormatter" equals "UpperLower"; bindItem then sets the title as
     * font HTML built with the configured size and color.
     */
    private boolean upperCaseTitle = false;
    
    public CategoryParallaxView(Context context) {
        super(context);
        initView();
    }

    public CategoryParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CategoryParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    public class CategoryItemData {

        private int index;
        private String imageUrl;
        private String subtitle;
        private String imageUrl2;
        private String itemId;

        public CategoryItemData(String imageUrl, String subtitle, String imageUrl2, String itemId) {
            this.imageUrl = imageUrl;
            this.subtitle = subtitle;
            this.imageUrl2 = imageUrl2;
            this.itemId = itemId;
        }

        /**
         * Returns the first constructor argument, which getItemData fills with the resolved title
         * text.
         */
        public String getTitle() {
            return imageUrl;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Returns the third constructor argument, which getItemData fills with the resolved image
         * URL.
         */
        public String getImageUrl() {
            return imageUrl2;
        }

        public String getItemId() {
            return itemId;
        }

        public int getIndex() {
            return index;
        }
    }

    public float getFontSizeForTitle() {
    	// Falls back to 18 when "TitleFontSize" does not parse to a number.
    	return getFloatSetting("TitleFontSize", 18);
    }

    public float getFontSizeForSubtitle() {
    	return getFloatSetting("SubtitleFontSize", 18);
    }
    
    /**
     * When ValueParser.toNumber yields null, the int default is widened to float, so a missing key
     * gives 18.0f for both font sizes.
     */
    private float getFloatSetting(String key, int defaultValue) {
    	Number val = ValueParser.toNumber( moduleData.data.get(key) );
    	return val != null ? val.floatValue() : defaultValue;
    }

    public CategoryItemData getItemData(int position) {
        // Positions outside the loaded items, such as the loading footer at items.size(), return
        // null.
        if (position >= 0 && position < items.size()) {
            CartImage item = items.get(position);
            HashMap<String, Object> map = item.values;
            
            // Each configured field name is tried first; when the item has no value under it, a
            // fixed key is used instead, e.g. with TitleField "Name" and only "Title" present, the
            // "Title" value is shown.
            String titleField = (String)moduleData.data.get("TitleField");
            String subtitleField = (String)moduleData.data.get("SubtitleField");
            String imageField = (String)moduleData.data.get("ImageField");
            
            String title = getStringOrDefault(map, titleField, "Title");
            String subtitle = getStringOrDefault(map, subtitleField, "Subtitle");
            String imageUrl = getStringOrDefault(map, imageField, "ThumbnailUrl");

            // The id comes from the fixed "Id" key and is not configurable.
            String itemId = ValueParser.toStr(item.values.get("Id"));
            
            return new CategoryItemData(title, subtitle, imageUrl, itemId);
        }

        return null;
    }
    
    /**
     * Returns the value of key from the effect entry for index, cycling through the entries; with
     * 3 entries, index 4 reads entry 1. It gives null when the list is null or empty or the entry
     * lacks the key.
     */
    private String getImageEffectValue(int index, String key) {
    	String result = null;
        ArrayList<Object> processingList = ValueParser.toList(moduleData.data.get("ImageEffects"));
    	
        if ( processingList != null && processingList.size() > 0 ) {
        	HashMap<String, Object> item = ValueParser.toMap(processingList.get(index % processingList.size()));
        	if (item.containsKey(key)) {
        		result = (String)item.get(key);
        	}
        }
        
        return result;
    }
    
    /**
     * Looks up key, then fallbackKey, and gives "" when neither has a value, so callers never get
     * null.
     */
    private String getStringOrDefault(HashMap<String, Object> map, String key, String fallbackKey) {
        String result = (String) map.get(key);
        if (result == null) {
            result = (String) map.get(fallbackKey);
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    public class CategoryLayoutManager extends LayoutManager {
        
        /**
         * Total distance scrolled, accumulated by scrollVerticallyBy; getCurrentPageIndex divides
         * it by itemHeight.
         */
        int scrollOffset;
        /** The view this manager lays out, for the smooth scroller. */
        final CategoryParallaxView parallaxView = CategoryParallaxView.this;

        @Override
        public boolean canScrollVertically() {
            return true;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }

        @Override
        public LayoutParams generateDefaultLayoutParams() {
            // A new row defaults to the fully expanded height of three itemHeights.
            return new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * 3);
        }

        private int getAvailableHeight() {
            return getHeight() - getPaddingBottom() - getPaddingTop();
        }

        /**
         * With getPaddingTop() as p, this is 1 for top <= p + 3h, falls linearly to 0 at p + 4h, and is 0
         * beyond that. With h = 200 and p = 0, a top of 700 gives 1 - 100/200 = 0.5.
         */
        private float getFadeFraction(float top) {
            float r = top < (getPaddingTop() + itemHeight * 3 + itemHeight)
                ? 1.0f - ((top - getPaddingTop() - itemHeight * 3) / itemHeight) : 0.0f;
            r = r > 1.0f ? 1.0f : r;
            r = r < 0.0f ? 0.0f : r;
            return r;
        }

        /**
         * 1 at or above the top edge, 0 at 3*itemHeight or below, linear in between; with
         * itemHeight 160, a top of 240 gives 1 - 240/480 = 0.5.
         */
        private float getSlideFraction(float top) {
            return top <= 0.0f
                ? 1.0f : top >= itemHeight * 3 ? 0.0f : 1.0f - (top / (itemHeight * 3));
        }

        /**
         * Maps a fraction, clamped to 0..1, to a row height from itemHeight to 3*itemHeight; with
         * itemHeight 160, 0.5 gives 160 + 0.5*320 = 320.
         */
        private int getOffsetForFraction(float fraction) {
            float fraction1 = fraction < 0.0f ? 0.0f : fraction;
            fraction1 = fraction1 > 1.0f ? 1.0f : fraction1;
            return (int) (itemHeight + (fraction1 * (itemHeight * 3 - itemHeight)));
        }

        /**
         * Callers pass the row's bottom edge as top. Only views tagged TYPE_ITEM are changed; at
         * fraction 1 the row is fully expanded, and at 0 it is collapsed.
         */
        private void applyItemTransform(View v, float fraction, int top) {
            float fraction1 = fraction;

            if (v.getTag() == TYPE_ITEM)
            {
                fraction1 = fraction1 > 1.0f ? 1.0f : fraction1;
                fraction1 = fraction1 < 0.0f ? 0.0f : fraction1;
                ImageView image = (ImageView) v.findViewById(R.id.imgBackground);
                View imageOverlay = v.findViewById(R.id.imageOverlay);
                TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);

                TextView lblSubtitle = (TextView) v.findViewById(R.id.lblDescription);
                // The subtitle is fully visible when expanded and hidden when collapsed.
                lblSubtitle.setAlpha(fraction1);
                
                // The overlay alpha goes from 0.3 when expanded to 1.0 when collapsed.
                imageOverlay.setAlpha(0.3f + (1.0f - fraction1) * 0.7f);

                // Half of the row height for this fraction, minus half the title height, puts both
                // labels on the row's vertical middle.
                int centeredOffset = (int) ((itemHeight + (itemHeight * 3 - itemHeight) * fraction1) / 2.0f
                        - lblTitle.getMeasuredHeight() / 2);

                lblTitle.setTranslationY(centeredOffset);
                lblSubtitle.setTranslationY(centeredOffset);

                Rect textRect = new Rect();
                lblTitle.getPaint().getTextBounds(lblTitle.getText().toString(), 0,
                    lblTitle.getText().length(), textRect);
                float padding = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                // A sine easing of the fraction. The title grows by at most 1.0, reaching double
                // size, or less when a scale-up would overflow the width less 5 dp on each side.
                // With width 1080, padding 10 and text width 300, the ratio exceeds 2, so the cap
                // applies: fraction 0.5 gives 1 + 0.707 = 1.707. An empty title has zero width,
                // giving an infinite ratio that the cap limits to 1.
                float fraction2 = (float) Math.sin((fraction1 * Math.PI) / 2);
                float transformedValue = 1.0f
                    + (Math.min((getMeasuredWidth() - 2 * padding) / textRect.width() - 1.0f, 1.0f)
                    * fraction2);
                lblTitle.setScaleX(transformedValue);
                lblTitle.setScaleY(transformedValue);

                // totalOffset is the row's center, since top is its bottom edge. The image shifts
                // by 75 px for every itemHeight between that center and half the measured height,
                // and does not shift at all when the row is expanded. With itemHeight 160, a
                // center 320 px below the middle of a collapsed row gives -2 * 75 = -150 px.
                float totalOffset = (float)top - (float)getOffsetForFraction(fraction1) / 2.0f;
                image.setTranslationY((getMeasuredHeight() / 2 - totalOffset) / (float)itemHeight
                    * (1.0f - fraction1) * 75.0f);
            }
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {

            // Does nothing when there are no items or no relayout was requested.
            if (items.size() == 0 || !needsRelayout) {
                return;
            }

            // Layout restarts from the first attached child's top and position, keeping the
            // current scroll position.
            int currentTop = getChildCount() > 0 ? getDecoratedTop(getChildAt(0)) : 0;
            int currentIndex = getChildCount() > 0 ? getPosition(getChildAt(0)) : 0;

            int nextVisuallyLeaved = currentIndex;
            
            // Remove child views that no longer match the views for their positions
            for (int i = 0; i < getChildCount(); i++) {
                View child = recycler.getViewForPosition(nextVisuallyLeaved);
                View existing = getChildAt(i);

                if (getPosition(child) != getPosition(existing) ||
                    getItemViewType(child) != getItemViewType(existing)) {
                    removeView(existing);
                    // Stepping back re-checks the child that slid into index i after the removal.
                    i--;
                }

                nextVisuallyLeaved++;
            }

            // Main add loop, keep adding items starting from currentTop until the
            // available height is filled
            int appendPosition = 0;
            // Fills rows until the next top passes the padded height or the adapter runs out of
            // positions.
            while (currentTop < getAvailableHeight() && currentIndex < getItemCount()) {

                View cachedView = recycler.getViewForPosition(currentIndex);
                View existing = null;

                // If existing view is available and it has the same index as the one we're gonna add,
                // use it instead
                if (appendPosition < getChildCount()) {
                    existing = getChildAt(appendPosition);
                    if (getPosition(existing) == getPosition(cachedView)
                        && getItemViewType(existing) == getItemViewType(cachedView)) {
                        cachedView = existing;
                    }
                }

                // Add the view and measure it
                if (cachedView != existing) {
                    measureChild(cachedView, 0, 0);
                    addView(cachedView, appendPosition);
                }

                // Row height comes from the row's top, so rows near the top edge are expanded;
                // with itemHeight 160, a top of 0 gives a 480 px row, and the next row, starting
                // at 480, gets 160 px.
                float scrollFraction = getSlideFraction(currentTop);
                int fraction = getOffsetForFraction(scrollFraction);
                
                layoutDecorated(cachedView, 0, currentTop, getDecoratedMeasuredWidth(cachedView),
                        currentTop + fraction);
                
                // Set translation properties
                applyItemTransform(cachedView, scrollFraction, currentTop + fraction);
                currentTop += fraction;

                // Shift the next item's top for items that start above the top edge
                if (scrollFraction > 0.0f && currentTop - fraction < 0
                    && currentTop - fraction > -itemHeight) {
                    float fraction2 = -(float) (currentTop - fraction) / (float) itemHeight;
                    currentTop -= fraction2 * (itemHeight * 2);
                } else if (fraction > 0 && currentTop - fraction < 0
                    && currentTop - fraction <= -itemHeight) {
                    // A row starting at least itemHeight above the edge always pulls the next top
                    // up by 2*itemHeight; with itemHeight 160, top -200 gives 280 - 320 = -40.
                    currentTop -= itemHeight * 2;
                }

                appendPosition += 1;
                currentIndex += 1;
            }

            needsRelayout = false;
        }

        protected int getCurrentPageIndex() {
            // Rounds to the nearest page; with itemHeight 160, an offset of 250 gives
            // round(1.5625) = 2.
            return Math.round((float) scrollOffset / (float) itemHeight);
        }

        protected boolean isScrollUnaligned() {
            // Java's remainder keeps the dividend's sign, so negative offsets that fall between
            // pages are also reported.
            return scrollOffset % itemHeight != 0;
        }

        @Override
        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {

            if (getChildCount() == 0) {
                return 0;
            }

            View first = getChildAt(0);
            View last = getChildAt(getChildCount() - 1);

            // At the first item, upward scrolling stops 3*itemHeight above its top; at the last
            // item, downward scrolling stops once that row would reach its faded height.
            if (getPosition(first) == 0 && dy < 0) {
                dy = Math.max(dy, getDecoratedTop(first) - itemHeight * 3);
            } else if (getPosition(last) == items.size() - 1 && dy > 0) {
                dy = Math.min(dy,
                    getDecoratedTop(last) - getOffsetForFraction(getFadeFraction(getDecoratedTop(last) - dy)));
            }

            // While dragging, the views move at half the scrolled distance
            int scrollOffset;
            // While dragging, the views move half of dy, at least one pixel each way; dy 15 moves
            // 7, and dy -15 moves -7.
            if (CategoryParallaxView.this.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrollOffset = (int) (dy > 0
                    ? Math.max(dy * 0.5f, 1.0f)
                    : Math.min(dy * 0.5f, -1.0f));
            } else {
                scrollOffset = dy;
            }

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child's top minus the scroll becomes its bottom edge, and the row height is
                // worked out from the fade fraction at that edge.
                int fraction = getDecoratedTop(child) - scrollOffset;

                layoutDecorated(child, 0,
                    fraction - getOffsetForFraction(getFadeFraction(fraction)),
                    getDecoratedMeasuredWidth(child), fraction);
                applyItemTransform(child, getFadeFraction(fraction), fraction);
            }

            // These bounds are read after the children have moved, and decide which rows to attach
            // or recycle.
            int firstTop = getDecoratedTop(first);
            int firstBottom = getDecoratedBottom(first);
            int lastTop = getDecoratedTop(last);
            int lastBottom = getDecoratedBottom(last);

            // A new row is attached after the last one while the last row's top is within one
            // itemHeight past getHeight().
            if (lastTop < getHeight() + itemHeight) {
                int lastPosition = getPosition(last);

                if (lastPosition < getItemCount() - 1) {
                    View toAdd = recycler.getViewForPosition(lastPosition + 1);
                    addView(toAdd, getChildCount());
                    measureChildWithMargins(toAdd, 0, 0);
                    layoutDecorated(toAdd, 0, lastTop, getDecoratedMeasuredWidth(toAdd), lastTop
                        + getOffsetForFraction(getFadeFraction(lastTop)));
                    applyItemTransform(toAdd, 0.0f, getOffsetForFraction(0.0f) + lastTop);
                }
            }
            // A previous row is attached above the first, fully expanded, while the first row's
            // bottom is below -2*itemHeight.
            if (firstBottom > -itemHeight * 2) {
                int firstPosition = getPosition(first);

                if (firstPosition > 0) {
                    View newFirst = recycler.getViewForPosition(firstPosition - 1);
                    addView(newFirst, 0);
                    measureChildWithMargins(newFirst, 0, 0);
                    int fraction0 = firstTop - itemHeight;
                    layoutDecorated(newFirst, 0,
                        fraction0 - getOffsetForFraction(getFadeFraction(fraction0)),
                        getDecoratedMeasuredWidth(newFirst), fraction0);
                    applyItemTransform(newFirst, 1.0f, fraction0);
                }
            }

            // Rows are recycled once the first row's top passes above 0 or the last row's bottom
            // goes more than one itemHeight past the height.
            if (firstTop < 0) {
                removeAndRecycleView(first, recycler);
            }
            if (lastBottom > getHeight() + itemHeight) {
                removeAndRecycleView(last, recycler);
            }

            this.scrollOffset += scrollOffset;

            // While dragging, the full clamped dy is reported as consumed even though the views
            // moved half of it; otherwise the distance actually moved is returned.
            if (CategoryParallaxView.this.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                dy = scrollOffset;
            }
            return dy;
        }

        @Override
        public void scrollToPosition(int position) {
            // For a valid position this only requests a layout pass, which onLayoutChildren starts
            // from the current first child.
            if (position >= 0 && position < getItemCount()) {
                requestLayout();
            }
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            ParallaxSmoothScroller scroller = new ParallaxSmoothScroller(this, getContext());
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
    
    private void showLoading() {
        // A fetch still running is cancelled, and the fetcher is reset when there is nothing to
        // cancel; items are cleared before start so the first batch arrives into an empty list.
        if (!dataSource.cancel()) {
            dataSource.reset();
        }
        items.clear();
        // The indicator goes on the page, as a child of this RecyclerView would have no view holder.
        OverlayActivityIndicator.showForModule(this,
            OverlayActivityIndicator.IndicatorStyle.SimpleWithWhiteBackground, (String) null);
        showLoadingFooter = false;
        dataSource.start();
        isLoading = true;
    }

    @Override
    public void onError(CartFetcher dataSource, Throwable error) {
        // Hides the overlay indicator and shows the error in a dialog; the items loaded so far are
        // kept.
        OverlayActivityIndicator.dismissForModule(this);
        logError(error);
        isLoading = false;
    }
    
    private void logError(Throwable error) {
        AppDialogs.showError(error, null);
    }

    @Override
    public void onItemsLoaded(CartFetcher dataSource, ArrayList<?> items) {
        OverlayActivityIndicator.dismissForModule(this);
        // A copy of the batch is posted, so the add runs later from the UI thread's queue rather
        // than inside this callback.
        ArrayList<CartImage> newItems = new ArrayList(items);
        post(new ParallaxAddItemsRunnable(this, newItems));
    }

    @Override
    public void onLoadFinished(CartFetcher dataSource, boolean loadedPartially) {

        int currentItems = items.size();

        // True when fewer than batchSize items arrived in a complete load, or exactly batchSize
        // arrived in a partial one. With batchSize 25: 10 items, complete, gives true; 25,
        // partial, gives true; 25, complete, gives false.
        boolean preventLoading = currentItems < dataSource.batchSize
            && !loadedPartially ? true
            : currentItems == dataSource.batchSize && loadedPartially ? true : false;

        AnalyticsDispatcher.getInstance().setTrackingEnabled(preventLoading, currentItems);
        post(new ParallaxUpdateRunnable(this, loadedPartially));
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundImage;
        public TextView titleView;
        public TextView subtitleView;
        /**
         * The position last bound; bindItem skips a holder already bound to the same position.
         */
        public int boundPosition = RecyclerView.NO_POSITION;
        public ImageLoader.ImageContainer imageRequest;
        /**
         * Set to the item's hashCode and passed to AssetLoader along with each image request.
         */
        public Object boundItemId;
        public int viewType;
        public BitmapTransformation colorizeTask;
        public long lastBindTime;
        
        public CategoryViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            if (viewType == TYPE_ITEM)
            {
	            backgroundImage = (ImageView) v.findViewById(R.id.imgBackground);
	            titleView = (TextView) v.findViewById(R.id.lblTitle);
	            subtitleView = (TextView) v.findViewById(R.id.lblDescription);
            }
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter  {

        /** The view this adapter fills, for the image and click callbacks. */
        final CategoryParallaxView parallaxView = CategoryParallaxView.this;

        @Override
        public int getItemCount() {
            // One extra position is counted for the loading footer when it is shown.
            return items.size() + (showLoadingFooter ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, with -1 for the footer, matching the stable ids enabled in
            // initView.
            return showLoadingFooter && position == items.size() ? -1 : position;
        }

        @Override
        public int getItemViewType(int position) {
            return showLoadingFooter && position == items.size() ? TYPE_LOADING : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
            bindItem((CategoryViewHolder) vh, pos);
        }
        
        public void bindItem(final CategoryViewHolder holder, final int position) {

            // Binding the same position again leaves the holder unchanged.
            if (holder.viewType == TYPE_ITEM && holder.boundPosition != position)
            {
	            holder.boundPosition = position;
	
	            // With the footer shown, binding one of the last two items asks for more; with 25
	            // items, positions 23 and 24 do.
	            if ( showLoadingFooter && position >= ( items.size() - 1 ) - 1 )
	            	scheduleLoadMore();
	            
	            CategoryParallaxView.CategoryItemData item = getItemData(position);
	
	            if ( !upperCaseTitle )
	            {
	            	holder.titleView.setText(item.getTitle());
	            }
	            else
	            {
	            	// Integer.toHexString of an ARGB int gives eight digits, so white becomes
	            	// "#ffffffff".
	            	holder.titleView.setText(AttributedTextBuilder.buildFontHtml(item.getTitle(),
            			(int)getFontSizeForTitle(), "#" + Integer.toHexString(moduleData.getColor2("Title", Color.WHITE)), CategoryParallaxView.this.getResources()));
	            }
	            
	            holder.subtitleView.setText(item.getSubtitle());
	            // The old bitmap is cleared, and the previous colorize task and image request are
	            // cancelled, before a new request starts for this position.
	            holder.backgroundImage.setImageBitmap(null);
	            holder.boundItemId = items.get(position).hashCode();
	
	            if (holder.colorizeTask != null) {
	                holder.colorizeTask.cancel(true);
	            }
	
	            if (holder.imageRequest != null) {
	            	holder.imageRequest.cancelRequest();
	            }
	            
	            holder.lastBindTime = System.currentTimeMillis();
	
	            // "ImageEffects" must have at least one entry, as empty arrays make these modulo
	            // operations divide by zero.
	            holder.colorizeTask = new ColorAdjustTransform(textureBitmaps[position % textureBitmaps.length],
	            	colorizeBitmaps[position % colorizeBitmaps.length],
	            	imageOpacity, imageContrast, imageSaturation);
	            	
	            ParallaxImageCallback imageCallback = new ParallaxImageCallback(this, holder);
	
	            // The item's own image is loaded with the colorize transform; without one, the
	            // effect's "ColorizeImageUrl" is loaded with no transform; when neither exists, no
	            // request is made.
	            if (!TextUtils.isEmpty(item.getImageUrl()))
	            {
	                holder.imageRequest = AssetLoader.getInstance().load(
	                    item.getImageUrl(),
	                    imageCallback,
	                    holder.boundItemId, 512, 512, holder.colorizeTask);
	            }
	            else if ( !TextUtils.isEmpty(getImageEffectValue(position, "ColorizeImageUrl")) )
	            {
	                holder.imageRequest = AssetLoader.getInstance().load(
	                	getImageEffectValue(position, "ColorizeImageUrl"),
	                    imageCallback,
	                    holder.boundItemId, 512, 512);
	            }
	
	            // applyItemTransform reads this tag to decide whether to animate the row.
	            holder.itemView.setTag(TYPE_ITEM);
	            holder.itemView.setOnClickListener(new ParallaxCategoryClickListener(this, item));
            } 
            else if (holder.viewType == TYPE_LOADING) 
            {
                holder.itemView.setTag(TYPE_LOADING);
            }
        }

        
        public CategoryViewHolder createItemView(ViewGroup parent, int viewType) {
            View cv = LayoutInflater.from(getContext()).inflate(viewType == TYPE_ITEM
                ? R.layout.category_parallax_item
                : R.layout.category_parallax_loading_item, parent, false);
            ViewGroup.LayoutParams params = cv.getLayoutParams();
            // An item row starts fully expanded at 3*itemHeight, and the loading footer is one
            // itemHeight tall.
            params.height = (viewType == TYPE_ITEM ? 3 : 1) * itemHeight;
            cv.setLayoutParams(params);

            if (viewType == TYPE_ITEM) {
                
                View imageOverlay = cv.findViewById(R.id.imageOverlay);
                // Colors fall back to a translucent black overlay and white text when not
                // configured.
                imageOverlay.setBackgroundColor( moduleData.getColor2("ImageOverlay", 0x29000000) );
                TextView lblTitle = (TextView) cv.findViewById(R.id.lblTitle);
                TextView lblSubtitle = (TextView) cv.findViewById(R.id.lblDescription);
                
                lblTitle.setTextColor(moduleData.getColor2("Title", 0xffffffff));
                lblSubtitle.setTextColor(moduleData.getColor2("Subtitle", 0xffffffff));
                
                lblTitle.setTextSize(getFontSizeForTitle());
                lblSubtitle.setTextSize(getFontSizeForSubtitle());
                
                if ( !com.b.a.a.a_2.a() )
                {
                	imageOverlay.setVisibility(View.GONE);
                }
            }

            return new CategoryViewHolder(cv, viewType);
        }
    }

    public void scheduleLoadMore() {
        // Posting defers the load until after the current bind or layout pass.
        post(new ParallaxLoadRunnable(this));
    }

    @Override
    public void setUp() {
    	// setUp reads moduleData, so setModuleData must be called first.
    	dataSource = CartManager.getInstance().createFetcher("CategoryList");
        // Each fetch returns up to 25 items, a count onLoadFinished compares against.
        dataSource.listener = this;
        dataSource.batchSize = 25;
        if (dataSource instanceof DetailCallback) {
            // Fetchers that take details get an empty Filter before the first load.
            Filter filter = new Filter();
            ((DetailCallback) dataSource).onDetail(filter);
        }
        showLoadingFooter = false;
        isLoading = false;
        
        // A key present with a value that is not a number makes toNumber return null, and
        // floatValue then throws.
        if ( moduleData.data.containsKey("ImageOpacity") ) 
        	imageOpacity = ValueParser.toNumber( moduleData.data.get("ImageOpacity") ).floatValue();
        
        if ( moduleData.data.containsKey("ImageContrast") )
        	imageContrast = ValueParser.toNumber( moduleData.data.get("ImageContrast") ).floatValue();
        
        if ( moduleData.data.containsKey("ImageSaturation") ) 
        	imageSaturation = ValueParser.toNumber( moduleData.data.get("ImageSaturation") ).floatValue();
        
        if ( moduleData.data.containsKey("TitleTextFormatter") )
        	upperCaseTitle = ValueParser.toStr( moduleData.data.get("TitleTextFormatter") ).equals("UpperLower");
        
        // Runs last because it reads the "ImageEffects" list from moduleData.
        loadTextures();
    }

    private void initView() {
    	// Called by every constructor; itemHeight and maxFlingVelocity are set by field
    	// initializers, which run right after super returns.
    	layoutManager = new CategoryLayoutManager();
        setLayoutManager(layoutManager);
        items = new ArrayList();
        adapter = new CategoryAdapter();
        // Stable ids come from getItemId, which uses the position.
        adapter.setHasStableIds(true);
        
        ParallaxScrollListener vto = new ParallaxScrollListener(this);

        setOnScrollListener(vto);
    }
    
    private void loadTextures() {
    	// "ImageEffects" must parse to a list, since its size sets both array lengths.
    	ArrayList<Object> processingList = ValueParser.toList(moduleData.data.get("ImageEffects"));
    	
        textureBitmaps = new Bitmap[processingList.size()];
        colorizeBitmaps = new Bitmap[processingList.size()];

        String repl;
        for (int i = 0; i < processingList.size(); ++i) {
            repl = getImageEffectValue(i, "TextureImageUrl");
            if (repl != null) {
            	repl = repl.replace("conf://", "");
                textureBitmaps[i] = ConfigurationManager.getInstance().loadBitmapScaled(repl, 120, 240, 240);
            }
            repl = getImageEffectValue(i, "ColorizeImageUrl");
            if (repl != null) {
            	repl = repl.replace("conf://", "");
                colorizeBitmaps[i] = ConfigurationManager.getInstance().loadBitmapScaled(repl, 120, 240, 240);
        	}
        }

        Log.i("CategoryParallaxView", "Finished loading textures and gradients");
    }
    
    @Override
    public boolean fling(int velocityX, int velocityY) {

        if (items.size() == 0) {
            return true;
        }

        int pageIndex = layoutManager.getCurrentPageIndex();
        int direction = velocityY > 0 ? 1 : -1;
        // The share of the maximum velocity sets the jump: 95% or more is 3 pages, 75% is 2, 15%
        // is 1, and slower flings snap back to the nearest page. With a maximum of 8000, velocity
        // 6500 (81%) from page 4 targets page 6.
        int jumpFactor = Math.abs(velocityY) >= 0.95f * maxFlingVelocity ? 3
                : Math.abs(velocityY) >= 0.75f * maxFlingVelocity ? 2
                : Math.abs(velocityY) >= 0.15f * maxFlingVelocity ? 1 : 0;
        pageIndex += direction * jumpFactor;
        pageIndex = pageIndex < 0 ? 0 : pageIndex;
        

        // The target is clamped to the last adapter position, and returning true keeps
        // RecyclerView's own fling from running.
        smoothScrollToPosition(pageIndex > adapter.getItemCount() - 1
            ? adapter.getItemCount() - 1 : pageIndex);
        return true;
    }
    
	@Override
	public void sendMessage(String message, Object sender, Module module) {
		
		if (message.equals("DisplayEvent")) 
		{
			// Loads only when nothing is loaded yet. The new layout manager starts with
			// scrollOffset 0, so paging restarts from the top.
			if ( items.size() == 0 )
			{
				showLoading();
				layoutManager = new CategoryLayoutManager();
			    setLayoutManager(layoutManager);
			}
		}
	}

	@Override
	public ModuleData getModuleData() {
		return moduleData;
	}

	@Override
	public void setModuleData(ModuleData moduleData) {
		this.moduleData = moduleData;
	}

	@Override
	public boolean handleEvent(boolean fingerDown, String event, Module parent) {
		// Every event is reported as handled.
		return true;
	}
}
