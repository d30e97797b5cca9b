/*
 * Shows a tiled quilt of product and category images on a 3-column by 5-row grid and cycles it
 * through layouts defined in the module's configuration, either on a timer or by a finger drag.
 * setUp reads the config, creates a fixed pool of CellView tiles plus a dimming overlay, and
 * creates the product and category fetchers; refreshData restarts those fetchers, whose callbacks
 * append records and post follow-up work to the UI thread. Each LayoutCell is a grid slot that is
 * bound to a pooled CellView through setCell, and a tile counts as part of a layout through its
 * cell's layoutIndex. During transitions the tiles read shared quilt state (currentLayoutIndex,
 * transitionProgress, dragging, animating, interpolator) and step their own progress toward
 * transitionProgress. Tapping a tile expands it over the top three rows and packs the other tiles
 * below it until the expanded tile is dismissed.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.CartFetchCallbacks.DetailCallback;
import com.selbelix.engine.cart.CartFetchCallbacks.DetailsCallback;
import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.AttributedTextBuilder;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.QuiltInfoButton;
import com.selbelix.engine.helpers.SizeAnimation;
import com.selbelix.engine.helpers.SaturationAnimation;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ActivityModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.theme.ResourceCache;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to both cart fetchers and takes part in ModuleManager messaging as a Module; every tile
 * and the overlay are direct children of this RelativeLayout, positioned with margins.
 */
public class QuiltView extends RelativeLayout implements CartFetcherListener, Module {


    /**
     * Must be set before setUp, because readConfig, loadDataSources, openCell and openModule all
     * read moduleData.data.
     */
    private ModuleData moduleData;
    private String mainTitle;
    /**
     * Outline width in pixels, converted from dip in readConfig. Each tile pads its content by
     * half of it, so two touching tiles show one full outline between them; for example, 2dip at
     * density 2 gives 4px, which is 2px per tile edge.
     */
    private int cellOutlineWidth;
    /**
     * Interval in milliseconds. It stays 0 when the config has no AutoTransitionInterval, and
     * scheduleAutoTransition then never posts the timer.
     */
    int autoTransitionInterval;
    private int outlineColor;
    private int infoIconColor;

    /**
     * Category records in arrival order; appended in onItemsLoaded and cleared in refreshData,
     * both under the lock on this view.
     */
    List<CartImage> categories;
    List<Product> products;
    /**
     * The position of a layout in this list equals the layoutIndex stored in each of its cells,
     * because loadLayouts advances the index only for layouts it keeps.
     */
    private List<List<LayoutCell>> layouts;  // Configs of all available layouts
    /**
     * Pool of reusable tiles. A tile with a null cell is free; otherwise it belongs to the layout
     * named by its cell's layoutIndex.
     */
    private List<CellView> cellViews2;  // normal views

    CartFetcher productsLoader;
    CartFetcher categoriesLoader;
    /**
     * Both flags are set back to false by refreshData before the fetchers restart.
     */
    boolean dataReady;
    boolean layoutRefreshing;

    @Override
    public ModuleData getModuleData() {
        return this.moduleData;
    }

    @Override
    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
   }

    @Override
    public void setUp()
    {
        readConfig();
        createCellViews();
        loadDataSources();
        // Registers for NetworkAvailable so that sendMessage can refetch when either list is still
        // empty after a connection returns.
        ModuleManager.getInstance().addListener("NetworkAvailable", this);
        // While the side menu is visible, touches go straight to the children and
        // startEntryAnimation does nothing.
        if (AppDelegate.getInstance().getRootActivity() instanceof SideMenuTabBarController)
        {
            sideMenuOpen = ((SideMenuTabBarController) AppDelegate.getInstance().getRootActivity()).isVisualizerVisible();
        }
    }

    @Override
    public boolean handleEvent(boolean isParent, String eventName, Module sender)
    {
        return true;
    }

    private enum Direction
    {
        TopToBottom,
        BottomToTop,
        LeftToRight,
        RightToLeft;

        /**
         * Math.random() is in [0, 1), so multiplying it by the four values and truncating gives 0
         * to 3, and each direction is equally likely. advanceLayout uses this for timed
         * transitions.
         */
        public static Direction randomDirection()
        {
            switch ((int)(Math.random() * values().length))
            {
                case 0: return TopToBottom;
                case 1: return BottomToTop;
                case 2: return LeftToRight;
                default: return RightToLeft;
            }
        }
    }

    public QuiltView(Context context) {
        super(context);
        initState();
    }

    public QuiltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public QuiltView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    // Input must be in 3 x 5 grid
    private int scaleToPixels(int scaleFactor, boolean vertical)
    {
        float factor = (vertical ? 5.0f : 3.0f);
        float measureScale = (vertical ? getMeasuredHeight() : getMeasuredWidth());
        return (int)(measureScale * (scaleFactor / factor));
    }

    /**
     * Matches by reference, so only the exact LayoutCell object bound through setCell is found,
     * never an equal copy.
     */
    private CellView findCellView(LayoutCell cell)
    {
        for (CellView v : cellViews2)
        {
            if (v.getCell() == cell)
            {
                return v;
            }
        }
        return null;
    }

    /**
     * Reads the record's ThumbnailLowResUrl and asks AssetLoader for a version sized to the given
     * pixels; the cell must already have a record.
     */
    private String imageUrlFor(LayoutCell cell, int width, int height)
    {
        String url = ValueParser.toStr(cell.getRecord().values.get("ThumbnailLowResUrl"));
        url = AssetLoader.resizeUrl(url, width, height);
        return url;
    }

    /**
     * Expands the tapped tile to fill columns 0-2 and rows 0-2, packs the other current-layout
     * tiles that have records into 1x1 slots from row 3 down, and slides empty tiles off the
     * sides. It does nothing while another tile is expanded, during animation, or for a tile
     * outside the current layout.
     */
    void activateCell(CellView view)
    {
        if (activeCell != null || animating || view.getCell() == null || view.getCell().getLayoutIndex() != currentLayoutIndex)
        {
            return;
        }
        // The timer stays cancelled while a tile is expanded; dismissActiveCell schedules it
        // again.
        cancelAutoTransition();

        activeCell = view;
        activeCell.bringToFront();

        // Load a version for full screen
        String url = imageUrlFor(this.activeCell.getCell(), getMeasuredWidth(), getMeasuredWidth());
        AssetLoader.getInstance().load(url, view.imageView);

        // Make this fill the entire view
        LayoutCell full = new LayoutCell(0, 0, 3, 3, 1.0f, 1.0f);
        this.activeCell.animateToCell(full, 0);

        // Next free 1x1 slot, starting at column 0 of row 3, just below the three rows the
        // expanded tile covers.
        int xSec1 = 0;
        int ySec1 = 3;
        CellView lastView = null;
        LayoutCell lastCell = null;

        // Iterate through all cell views
        for (CellView cellView : cellViews2)
        {
            if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.currentLayoutIndex
                && cellView != activeCell)
            {
                // Cells with content are lined up below the active cell
                if (cellView.getCell().getRecord() != null)
                {
                    // Keep flow of quilt and anchor cells
                    if (lastView != null)
                    {
                        lastView.animateToCell(lastCell, 0);
                    }

                    lastCell = new LayoutCell(xSec1, ySec1, 1, 1, cellView.getCell().getSaturation(), cellView.getCell().getImageScale());

                    // Fills slots left to right and wraps to the next row. For example, four
                    // content tiles take (0,3), (1,3), (2,3) and (0,4), which leaves xSec1 = 1 and
                    // ySec1 = 4.
                    xSec1 = (xSec1 + 1) % 3;
                    if (xSec1 == 0)
                    {
                        // With seven or more content tiles the slots continue into row 5 and
                        // beyond, below the five-row grid.
                        ySec1 += 1;  // Not modulo because we need a repeat of the last row
                    }
                }
                else
                {
                    // Tuck away cells without content to the side
                    int curX = (cellView.getCell().getX() == 0 ? cellView.getCell().getWidth() * -1 : 3);
                    LayoutCell cloneCell = new LayoutCell(curX, cellView.getCell().getY(), cellView.getCell().getWidth(), cellView.getCell().getHeight(),
                                                          cellView.getCell().getSaturation(), cellView.getCell().getImageScale());
                    cellView.animateToCell(cloneCell, 0);
                    continue;
                }
                lastView = cellView;
            }
        }

        // Finish anchor cells
        if (lastView != null)
        {
            // Does last block need to span the rest of the row?
            LayoutCell lastAnchorCell;
            // Widens the final tile across the rest of its row. With four tiles the last one sits
            // at (0,4) and becomes 3 - 1 + 1 = 3 columns wide. It is not widened when the row
            // ended exactly full (xSec1 = 0) or when the tile is in row 5: with eight tiles the
            // last one lands at (1,5), leaving xSec1 = 2 and ySec1 = 5.
            if (xSec1 != 0 && ySec1 != 5)
            {
                LayoutCell fillCell = new LayoutCell(xSec1 - 1, ySec1, 3 - xSec1 + 1, 1,
                        lastView.getCell().getSaturation(), lastView.getCell().getImageScale());
                lastAnchorCell = fillCell;
            }
            else
            {
                lastAnchorCell = lastCell;
            }
            lastView.animateToCell(lastAnchorCell, 0);
        }

        // Reveals the expanded tile's toolbar and dims the lower two rows beneath it.
        view.showViewAll();
        showOverlayButton();
    }

    /**
     * Resolves a module id stored in the config under propertyName and opens it. Nothing happens
     * when the key holds no integer or the id does not resolve.
     */
    private void openModule(String propertyName)
    {
        Integer moduleId = ValueParser.toInteger(this.moduleData.data.get(propertyName));
        if (moduleId != null)
        {
            Module module = ModuleManager.getInstance().resolveModule(moduleId, this);
            if (module != null)
            {
                // The root module is cast to SideMenuTabBarController, so this path expects that
                // root.
                SideMenuTabBarController root = (SideMenuTabBarController)ModuleManager.getInstance().getRootModule();
                Object current = root.getActiveController();
                ModuleManager.getInstance().openModule(module, this, true, module.getModuleData().name);
                // When the opened module belongs to a different navigation controller than the
                // active one, that controller's stack is popped back to the module without
                // animation.
                if (current instanceof NavigationController && module instanceof ActivityModule)
                {
                    if ((NavigationController)current != ((ActivityModule)module).navigationController)
                    {
                        ((ActivityModule)module).navigationController.popTo((ActivityModule)module, false);
                    }
                }
            }
        }

    }

    /**
     * Returns true for touches on the expanded tile's toolbar strip or on its info button, so a
     * tap there does not dismiss the tile.
     */
    private boolean isTouchOnActiveCell(float x, float y)
    {
        // If the tool bar row is pressed
        if (activeCell != null)
        {
            float titleHeight = this.activeCell.toolBar.getMeasuredHeight();
            // Bottom edge of the expanded tile, which spans three rows. With a height of 1000 the
            // border is 600, and an 80px toolbar makes y from 520 to 600 count as a hit.
            float border = scaleToPixels(3, true);
            if (y >= border - titleHeight && y <= border)
            {
                return true;
            }

            // Explicitly check the info button press location
            Rect buttonRect = new Rect();
            activeCell.infoButton.getHitRect(buttonRect);
            if (buttonRect.contains((int)x, (int)y))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from every constructor, before setModuleData and setUp. The runnable is created once so
     * that scheduleAutoTransition and cancelAutoTransition post and remove the same instance.
     */
    private void initState()
    {
        this.layouts = new ArrayList<List<LayoutCell>>();
        this.cellViews2 = new ArrayList<CellView>();
        this.dataReady = false;
        this.layoutRefreshing = false;
        this.currentLayoutIndex = 0;  // Start with 1st layout defined in config
        this.cellsShown = false;
        this.interpolator = new DecelerateInterpolator(1.5f);
        this.touchStart = null;
        this.autoTransitionRunnable = new QuiltRefreshRunnable(this);
    }

    ///
    /// Data actions
    ///

    final void openCell(LayoutCell cell)
    {
        if (cell.getRecord() == null)
        {
            return;
        }

        if (animating)
        {
            return;
        }

        Integer moduleId = null;
        Filter filter = null;
        String title = null;
        String eventName = null;

        if (cell.getRecord() instanceof Product)
        {
            moduleId = ValueParser.toInteger(this.moduleData.data.get("ProductsModule"));
            title = getResources().getString(R.string.product_details);
            eventName = "Item";
        }
        else if (cell.getRecord() instanceof CartImage)
        {
            moduleId = ValueParser.toInteger(this.moduleData.data.get("CollectionsModule"));
            title = ValueParser.toStr(cell.getRecord().values.get("Title"));
            eventName = "Category";

            // Apply category filter if present
            if (cell.getRecord().values.containsKey("Id")) {
                HashMap<String, Object> filterValues = new HashMap<String, Object>();
                filterValues.put("CategoryId", cell.getRecord().values.get("Id"));
                filter = new Filter(filterValues);
            }
        }

        if (moduleId == null)
        {
            return;
        }

        Module module = ModuleManager.getInstance().resolveModule(moduleId, this);
        if (module != null)
        {
            // The filter is delivered before the module opens, and the record event after it, so
            // the opened module already has its filter when it receives the record.
            if (filter != null)
            {
                ModuleManager.getInstance().notifyListener("Filter", filter, this, module);
            }
   
            ModuleManager.getInstance().openModule(module, this, true, title);
            ModuleManager.getInstance().notifyListener(eventName, cell.getRecord(), this, module);
        }
    }

    ///
    /// Auto transition handling
    Runnable autoTransitionRunnable;

    /**
     * timerScheduled keeps the runnable from being posted twice; cancelAutoTransition clears the
     * flag and removes the pending post.
     */
    private void scheduleAutoTransition()
    {
        if (!timerScheduled && autoTransitionInterval > 0) {
            timerScheduled = true;
            QuiltView.this.postDelayed(autoTransitionRunnable, autoTransitionInterval);
        }
    }

    /**
     * Divides the view's size into whole columns and rows before multiplying. For example,
     * 720x1000 gives 240x200 per unit, so a 2x1 cell is 480x200. This can differ by a pixel or two
     * from scaleToPixels, which multiplies before truncating.
     */
    private int[] cellPixelBounds(LayoutCell cell)
    {
        int widthPixels = getMeasuredWidth() / 3;
        int heightPixels = getMeasuredHeight() / 5;
        return new int[] {widthPixels * cell.getWidth(), heightPixels * cell.getHeight()};
    }

    private void cancelAutoTransition()
    {
        if (timerScheduled) {
            timerScheduled = false;
            QuiltView.this.removeCallbacks(autoTransitionRunnable);
        }
    }

    /**
     * Missing keys leave the field defaults: no timer, zero outline, and a null title. Both colors
     * fall back to black. For example, an AutoTransitionInterval of 4.5 seconds becomes 4500 ms.
     */
    private void readConfig() {
        if (this.moduleData.data.containsKey("AutoTransitionInterval")) {
            float seconds = ValueParser.toNumber(this.moduleData.data.get("AutoTransitionInterval")).floatValue();
            this.autoTransitionInterval = (int) (seconds * 1000);
        }

        if (this.moduleData.data.containsKey("CellOutlineWidth")) {
            int dipWidth = ValueParser.toNumber(this.moduleData.data.get("CellOutlineWidth")).intValue();
            this.cellOutlineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipWidth, getResources().getDisplayMetrics());
        }

        if (this.moduleData.data.containsKey("MainTitle")) {
            this.mainTitle = ValueParser.toStr(this.moduleData.data.get("MainTitle"));
        }

        this.outlineColor = this.moduleData.getColor2("CellOutline", Color.BLACK);
        this.infoIconColor = this.moduleData.getColor2("InfoIcon", Color.BLACK);

        loadLayouts();
    }

    //
    // Layouts
    //

    private void createCellViews() {
        //
        // Create normal views
        //
        for (int idx = 0; idx < 14; ++idx) {
            CellView newCell = new CellView();
            this.cellViews2.add(newCell);
            this.addView(newCell);
        }

        // Overlay is the last child
        this.overlayView = new View(getContext());
        // Black at alpha 0xa0, about 63% opaque.
        this.overlayView.setBackgroundColor(0xa0000000);
        this.overlayView.setVisibility(GONE);
        this.overlayView.setOnClickListener(new QuiltClickListener(this));
        this.addView(this.overlayView);
    }

    /**
     * Each raw layout is a list of cell maps. Empty layouts are dropped without using up an index,
     * so raw [[a, b], [], [c]] becomes two layouts and c gets layoutIndex 1.
     */
    private void loadLayouts() {
        List rawLayouts = ValueParser.toList(moduleData.data.get("CellLayouts"));
        if (rawLayouts != null) {
            int idx = 0;
            for (List<Map<String, Object>> intLayouts : (List<List<Map<String, Object>>>) rawLayouts) {
                List<LayoutCell> newLayout = new ArrayList<LayoutCell>();
                for (Map<String, Object> rawCell : intLayouts) {
                    LayoutCell cell = new LayoutCell(rawCell);
                    cell.setLayoutIndex(idx);
                    newLayout.add(cell);
                }
                if (newLayout.size() > 0) {
                    this.layouts.add(newLayout);
                    ++idx;
                }
            }
        }
    }

    /**
     * Returns the first tile that is free, or whose cell belongs to neither the current layout nor
     * the one about to be shown; it returns null when every tile is taken. During a backward drag,
     * the layout about to be shown is the previous one.
     */
    private CellView getAvailableView() {
        int next = (this.reverseDirection ? this.getPreviousLayoutIndex() : this.getNextLayoutIndex());

        // Get a view not in current or next layout
        CellView ret = null;
        for (CellView cellView : this.cellViews2) {
            if (cellView.getCell() == null) {
                ret = cellView;
            } else if (cellView.getCell().getLayoutIndex() != currentLayoutIndex && cellView.getCell().getLayoutIndex() != next) {
                ret = cellView;
            }

            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Counts category cells across all layouts, so one batch of that size can give every category
     * cell a different record.
     */
    private int getLayoutCategoriesCount() {
        // How many images do we need in total?
        int needed = 0;
        for (List<LayoutCell> notRef : this.layouts) {
            for (LayoutCell anotherNotRef : notRef) {
                if (anotherNotRef.getDataSource() != null && anotherNotRef.getDataSource().equals("Categories")) {
                    ++needed;
                }
            }
        }
        return needed;
    }

    /**
     * Wraps to the first layout; with three layouts, index 2 gives 0. The layouts list must not be
     * empty, or the modulo divides by zero.
     */
    private int getNextLayoutIndex() {
        return (this.currentLayoutIndex + 1) % (this.layouts.size());
    }

    /**
     * Wraps below zero to the last layout; with three layouts, index 0 gives 2.
     */
    private int getPreviousLayoutIndex() {
        int ret = this.currentLayoutIndex - 1;
        if (ret < 0) {
            ret = this.layouts.size() - 1;
        }
        return ret;
    }

    /**
     * Prefers the ItemList_ver2 fetcher and falls back to ItemList. Fetchers are only created and
     * configured here; refreshData starts them.
     */
    private void loadDataSources() {
        this.products = new ArrayList<Product>();
        this.productsLoader = CartManager.getInstance().createFetcher("ItemList_ver2");
        if (this.productsLoader == null)
        {
            this.productsLoader = CartManager.getInstance().createFetcher("ItemList");
        }

        this.productsLoader.listener = this;
        // Asks for 21 products per batch.
        this.productsLoader.batchSize = 21;

        // Fetchers that implement DetailsCallback receive an empty filter list before they start.
        if (this.productsLoader instanceof DetailsCallback) {
            DetailsCallback detailsLoader = (DetailsCallback) this.productsLoader;
            ArrayList<Filter> filter = new ArrayList<Filter>();
            detailsLoader.onDetails(filter);
        }

        this.categories = new ArrayList<CartImage>();
        this.categoriesLoader = CartManager.getInstance().createFetcher("CategoryList");
        this.categoriesLoader.listener = this;
        this.categoriesLoader.batchSize = getLayoutCategoriesCount();

        if (this.categoriesLoader instanceof DetailCallback) {
            DetailCallback detailLoader = (DetailCallback) this.categoriesLoader;
            Filter filter = new Filter();
            detailLoader.onDetail(filter);
        }
    }

    /**
     * Cancels each fetcher, or resets it when cancel returns false, empties its list under the
     * lock that onItemsLoaded also takes, and starts it again, so no batch is appended while a
     * list is being cleared.
     */
    final void refreshData() {
        // The indicator covers the quilt while data reloads.
        OverlayActivityIndicator.showIndicator((ViewGroup) this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
        this.layoutRefreshing = false;
        this.dataReady = false;

        //
        // Fetch the images
        //
        if (!productsLoader.cancel() ) {
            productsLoader.reset();
        }
        synchronized (this) {
            this.products.clear();
        }
        productsLoader.start();

        if (!categoriesLoader.cancel() ) {
            categoriesLoader.reset();
        }
        synchronized (this) {
            this.categories.clear();
        }
        categoriesLoader.start();
    }

    /**
     * Hands out records round-robin, with counters that run on across layouts. For example, two
     * categories over three category cells give c0, c1, c0. When a source list is empty, its cells
     * keep whatever record they had before.
     */
    final void assignDataToCells() {
        int curProductIdx = 0;
        int curCategoryIdx = 0;

        for (List<LayoutCell> notRef : this.layouts) {
            for (LayoutCell anotherNotRef : notRef) {
                if (anotherNotRef.getDataSource() != null && anotherNotRef.getDataSource().equals("Categories") && this.categories.size() > 0) {
                    anotherNotRef.setRecord(this.categories.get(curCategoryIdx));
                    curCategoryIdx = (curCategoryIdx + 1) % this.categories.size();
                } else if (anotherNotRef.getDataSource() != null && anotherNotRef.getDataSource().equals("Products") && this.products.size() > 0) {
                    anotherNotRef.setRecord(this.products.get(curProductIdx));
                    curProductIdx = (curProductIdx + 1) % this.products.size();
                }
            }
        }
    }

    /**
     * Starts a timed transition to the next layout: the target progress is 1, incoming tiles start
     * at 0 and step toward it through requestFlip, and outgoing tiles fade through
     * requestFlipBack.
     */
    final void advanceLayout() {
        int prev = this.currentLayoutIndex;
        this.currentLayoutIndex = this.getNextLayoutIndex();

        //
        // Animate cross dissolve from primary to auxiliary view
        //
        this.transitionDirection = Direction.randomDirection();
        // Cleared so that the first tile to finish tickTransition runs prepareForwardLayout once
        // for this transition.
        this.layoutChanging = false;
        this.transitionProgress = 1.0f;
        this.progressForward = true;
        for (CellView cellView : this.cellViews2) {
            if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.currentLayoutIndex) {
                // New location
                cellView.bringToFront();
                cellView.revealContent();
                cellView.applyTransition(0.0f, this.transitionDirection);
                cellView.requestFlip();
            } else if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == prev) {
                // Old location
                cellView.resetProgress();
                cellView.setProgress(0.0f);
                cellView.requestFlipBack();
            }
        }
    }

    /**
     * Binds the previous layout's cells for a backward drag. It first frees the tiles holding the
     * next layout, which forward preparation had bound, so getAvailableView can hand them out. For
     * example, with three layouts and current 1, layout 2 is freed and layout 0 is bound.
     */
    private void prepareBackwardLayout() {
        int nextLayout = this.getPreviousLayoutIndex();
        int furtherLayout = this.getNextLayoutIndex();  // naming is ambiguous for navigate multiple layouts

        // With only two layouts the previous and next index are the same, so those tiles are freed
        // and then bound again.
        List<LayoutCell> newLayoutCells = this.layouts.get(nextLayout);
        for (CellView v : this.cellViews2) {
            if (v.getCell() != null && v.getCell().getLayoutIndex() == furtherLayout) {
                v.setCell(null);
            }
        }

        for (LayoutCell cell : newLayoutCells) {
            CellView existingView = this.findCellView(cell);
            if (existingView == null) {
                existingView = this.getAvailableView();
            }
            existingView.setCell(cell);
        }
    }

    /**
     * Called from every tile's tickTransition, so layoutChanging lets the body run once per
     * transition. It frees the tiles of the layout before the current one and binds the next
     * layout, keeping a tile that already shows a given cell.
     */
    private void prepareForwardLayout() {
        if (!this.layoutChanging) {
            this.layoutChanging = true;

            List<LayoutCell> nextCells = this.layouts.get(this.getNextLayoutIndex());
            int backLayout = this.getPreviousLayoutIndex();
            for (CellView v : this.cellViews2) {
                if (v.getCell() != null && v.getCell().getLayoutIndex() == backLayout) {
                    v.setCell(null);
                }
            }

            for (LayoutCell cell : nextCells) {
                CellView existingView = this.findCellView(cell);
                if (existingView == null) {
                    existingView = this.getAvailableView();
                }
                existingView.setCell(cell);
            }
        }
    }

    /**
     * Binds the current layout with each tile parked five rows lower, just below the view, for the
     * entry animation, and binds the next layout as well, so the first forward transition has its
     * tiles ready.
     */
    final void showCurrentLayout() {
        // Show initial view first
        List<LayoutCell> newLayoutCells = this.layouts.get(this.currentLayoutIndex);
        List<LayoutCell> nextLayoutCells = this.layouts.get(this.getNextLayoutIndex());
        // sendMessage compares this count with completedCellCount before it starts the entry
        // animation.
        this.pendingCellCount = newLayoutCells.size();
        this.completedCellCount = 0;

        for (LayoutCell cell : newLayoutCells) {
            CellView v = this.getAvailableView();

            v.setCell(cell);
            // Adding 5 rows moves the start position down by one full grid height.
            LayoutCell cloneCell = new LayoutCell(cell.getX(), cell.getY() + 5, cell.getWidth(),
                                                  cell.getHeight(), cell.getSaturation(), cell.getImageScale());
            v.setPendingCell(cloneCell);
            v.bringToFront();
        }

        // Lock in the 2nd view
        for (LayoutCell nextCell : nextLayoutCells) {
            CellView v = this.getAvailableView();
            v.setCell(nextCell);
        }
    }

    boolean cellsShown;

    /**
     * Runs only once, and not while the side menu is open. Each current tile rises from its parked
     * position to its slot, delayed 75 ms per row: row 0 starts at once and row 3 after 225 ms,
     * which gives a staggered rise.
     */
    final void startEntryAnimation()
    {
        if (AppDelegate.getInstance().getRootActivity() instanceof SideMenuTabBarController)
        {
            this.sideMenuOpen = ((SideMenuTabBarController) AppDelegate.getInstance().getRootActivity()).isVisualizerVisible();
        }

        if (!this.cellsShown && !this.sideMenuOpen)
        {
            this.cellsShown = true;
            for (CellView v : this.cellViews2)
            {
                if (v.getCell() != null && v.getCell().getLayoutIndex() == currentLayoutIndex)
                {
                    v.bringToFront();  // Bring back to top
                    v.showContentInstantly();
                    v.animatePendingCell((long) (v.getCell().getY() * 75));
                }
            }
            // The timer starts only after the quilt has been shown, so transitions never run on
            // hidden tiles.
            this.scheduleAutoTransition();
        }
    }

    /**
     * Puts the expanded tile back. It hides its toolbar, reloads the grid-sized thumbnail, and
     * animates each current tile from the pending slot set by activateCell back to its own cell.
     */
    final void dismissActiveCell() {
        if (this.activeCell != null && !this.animating) {
            this.activeCell.hideViewAll();

            // Put original version back
            ImageView imgView = this.activeCell.imageView;
            int[] pixelBounds = this.cellPixelBounds(this.activeCell.cell);
            String url = imageUrlFor(this.activeCell.cell, pixelBounds[0], pixelBounds[1]);
            AssetLoader.getInstance().load(url, imgView);
            this.activeCell = null;
            for (CellView cellView : this.cellViews2) {
                if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == currentLayoutIndex) {
                    cellView.animatePendingCell(0);
                }
            }

            this.hideOverlayButton();

            this.scheduleAutoTransition();
        }
    }

    /**
     * Set when a tile movement or a transition starts and cleared when tickTransition finishes.
     * Taps, new drags and activation are ignored while it is set.
     */
    boolean animating;
    /**
     * Makes setProgress fade outgoing tiles with the square root of progress. It is set when a
     * drag begins.
     */
    boolean useSqrtAlpha;
    /**
     * During a drag this already points to the destination layout, while previousLayoutIndex keeps
     * the one being left.
     */
    int currentLayoutIndex;
    int completedCellCount;
    int pendingCellCount;
    private Interpolator interpolator;
    CellView activeCell;
    private int previousLayoutIndex;

    private Direction transitionDirection;
    /**
     * Shared target in the range 0 to 1 that every tile's progress steps toward. It follows the
     * finger during a drag and is set to 0 or 1 on release or for a timed transition.
     */
    float transitionProgress;
    private boolean timerScheduled;
    /**
     * Whether the last drag movement increased progress; it decides whether a release completes
     * the transition or reverts it.
     */
    private boolean progressForward;
    /**
     * True from the start of a backward drag until release; getAvailableView then protects the
     * previous layout instead of the next one.
     */
    private boolean reverseDirection;
    private boolean layoutChanging;
    private boolean sideMenuOpen;

    ///
    /// Overlay button handling
    ///

    View overlayView;

    /**
     * Covers the full width from row 3 to the bottom, the area where activateCell packs the small
     * tiles. With a height of 1000 that is top 600 and height 400. It fades in over 600 ms.
     */
    private void showOverlayButton() {

        int width = scaleToPixels(3, false);
        int height = scaleToPixels(2, true);
        int x = scaleToPixels(0, false);
        int y = scaleToPixels(3, true);

        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        this.overlayView.setLayoutParams(params);

        this.overlayView.setVisibility(VISIBLE);
        this.overlayView.bringToFront();
        this.overlayView.setAlpha(0);
        this.overlayView.animate().alpha(1).setDuration(600).setInterpolator(interpolator).setListener(null);

    }

    /**
     * Fades the overlay out over 600 ms; the listener receives this view when the fade ends.
     */
    private void hideOverlayButton() {

        this.overlayView.animate().alpha(0).setDuration(600).setInterpolator(interpolator).setListener(new QuiltAnimatorListener(this));

    }

    final void openAllCollections() {

        openModule("AllCollectionsModule");

    }

    final void openAllProducts() {

        openModule("AllProductsModule");

    }

    ///
    /// Data load callbacks
    ///

    @Override
    public void onError(CartFetcher fetcher, Throwable error) {
        post(new QuiltErrorRunnable(this, error));
        if (NetworkConnectionReceiver.isNetworkConnected(getContext())) {
            postDelayed(new QuiltEmptyCheckRunnable(this), 10000);
        }
    }

    @Override
    public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> array) {
        synchronized (this) {
            if (fetcher == this.productsLoader) {
                for (Object obj : array) {
                    this.products.add((Product) obj);
                }
            } else if (fetcher == this.categoriesLoader) {
                for (Object obj : array) {
                    this.categories.add((CartImage) obj);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(CartFetcher fetcher, boolean reason) {
        post(new QuiltCountRunnable(this, fetcher, reason));
    }

    @Override
    public void sendMessage(String eventName, Object data, Module module) {
        if (eventName.equals("DisplayEvent")) {
            this.sideMenuOpen = false;

            if (AppDelegate.getInstance().getRootActivity() instanceof SideMenuTabBarController)
            {
                this.sideMenuOpen = ((SideMenuTabBarController) AppDelegate.getInstance().getRootActivity()).isVisualizerVisible();
            }

            if (this.products.size() == 0)
            {
                // Could have been an initial error
                refreshData();
            }
            else
            if (this.cellsShown)
            {
                // Restart timer
                scheduleAutoTransition();
            }

            // pendingCellCount > 0 holds only after showCurrentLayout has bound a non-empty
            // layout, so an entry animation never starts before that.
            if (!this.cellsShown && !this.sideMenuOpen && this.completedCellCount >= this.pendingCellCount && this.pendingCellCount > 0) {
                startEntryAnimation();
            }
        }
        else if (eventName.equals("HideEvent"))
        {
            this.sideMenuOpen = true;  // We can assume side menu open from this point
            cancelAutoTransition();  // stop waiting for animation
        }
        else if (eventName.equals("NetworkAvailable") && (this.categories.size() == 0 || this.products.size() == 0))
        {
            refreshData();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean ret = true;
        if (this.sideMenuOpen)
        {
            ret = super.dispatchTouchEvent(event);
        }
        else
        {
            boolean passToSuper = false;
            switch (event.getAction())
            {
                // A drag can only start from a touch that begins while nothing animates, no tile
                // is expanded and the quilt has been shown.
                case MotionEvent.ACTION_DOWN:
                    passToSuper = true;
                    if (!this.animating && this.activeCell == null && this.cellsShown)
                    {
                        // If we have a valid layout allow transitions
                        this.touchStart = new PointF(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release the target becomes 1 to finish or 0 to revert, depending on the
                    // last movement, and each tile steps there on its own through its update
                    // runnable.
                    if (this.dragging)
                    {
                        this.dragging = false;
                        this.transitionProgress = (this.progressForward ? 1.0f : 0.0f);

                        for (CellView cellView : this.cellViews2)
                        {
                            // Initiate transitions for drag
                            if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.currentLayoutIndex)
                            {
                                cellView.requestFlip();
                            }
                            else if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.previousLayoutIndex)
                            {
                                cellView.requestFlipBack();
                            }
                        }

                        // Revert to previous layout, since we are animating in opposite direction
                        if (!this.progressForward)
                        {
                            // Undoes the index change made at drag start. A forward drag set
                            // current to next, so previous restores it; a backward drag set
                            // current to previous, so next restores it. For example, with three
                            // layouts, dragging from layout 0 sets current to 1, and a release
                            // while moving back returns it to 0.
                            this.currentLayoutIndex = (this.reverseDirection ? this.getNextLayoutIndex() : this.getPreviousLayoutIndex());
                        }
                        this.reverseDirection = false;
                        this.scheduleAutoTransition();  // Resume timer
                    }
                    else
                    {
                        // A tap, not a drag, outside the expanded tile's toolbar and info button
                        // dismisses the expanded tile.
                        if (!this.isTouchOnActiveCell(event.getX(), event.getY()) && !this.animating)
                        {
                            this.dismissActiveCell();
                        }
                        passToSuper = true;
                    }

                    this.touchStart = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Detect minimum drag size
                    passToSuper = true;

                    // A drag starts after the finger moves more than 15 raw pixels. For example,
                    // moving from (100,100) to (110,112) covers about 15.6 pixels.
                    if (!this.dragging && !this.animating && this.activeCell == null && this.touchStart != null)
                    {
                        float dist = (float)Math.sqrt((this.touchStart.x - event.getX()) * (this.touchStart.x - event.getX()) +
                                (this.touchStart.y - event.getY()) * (this.touchStart.y - event.getY()));

                        if (dist > 15)
                        {
                            this.dragging = true;
                            this.transitionProgress = 0;
                            this.animating = true;
                            this.layoutChanging = false;
                            this.useSqrtAlpha = true;
                            this.cancelAutoTransition();

                            float diffX = this.touchStart.x - event.getX();
                            float diffY = this.touchStart.y - event.getY();

                            // The dominant axis decides the direction. A finger moving right gives
                            // LeftToRight, left gives RightToLeft, down gives TopToBottom, and up
                            // gives BottomToTop.
                            if (Math.abs(diffX) >= Math.abs(diffY))
                            {
                                this.transitionDirection = (diffX < 0 ? Direction.LeftToRight : Direction.RightToLeft);
                            }
                            else
                            {
                                this.transitionDirection = (diffY < 0 ? Direction.TopToBottom : Direction.BottomToTop);
                            }

                            // Prepare layouts for transitions
                            this.previousLayoutIndex = this.currentLayoutIndex;
                            // Moving right or up goes back to the previous layout, which has to be
                            // bound first. Moving left or down goes forward, whose tiles are
                            // already bound by showCurrentLayout or an earlier
                            // prepareForwardLayout.
                            if (this.transitionDirection.equals(Direction.LeftToRight) || this.transitionDirection.equals(Direction.BottomToTop))
                            {
                                // Go backwards
                                this.reverseDirection = true;
                                this.prepareBackwardLayout();
                                this.currentLayoutIndex = this.getPreviousLayoutIndex();
                            }
                            else
                            {
                                // Go forwards
                                this.currentLayoutIndex = this.getNextLayoutIndex();
                            }

                            // New location
                            for (CellView cellView : this.cellViews2)
                            {
                                if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.currentLayoutIndex)
                                {
                                    cellView.revealContent();
                                    cellView.applyTransition(0.0f, this.transitionDirection);
                                    cellView.bringToFront();
                                }
                                else if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.previousLayoutIndex)
                                {
                                    cellView.resetProgress();
                                    cellView.setProgress(0.0f);
                                }
                            }
                        }
                    }

                    if (this.dragging)
                    {
                        // Hijack all touches to surface
                        passToSuper = false;
                        float previousProgress = this.transitionProgress;
                        switch (this.transitionDirection)
                        {
                            case LeftToRight:
                                // Progress is the distance moved over the distance left to the
                                // edge. For LeftToRight, a width of 720, a start at x 120 and the
                                // finger at 420 give 300 / 600 = 0.5. For RightToLeft, a start at
                                // 600 and the finger at 300 give 1 - 300/600 = 0.5.
                                this.transitionProgress = (event.getX() - this.touchStart.x) / (getMeasuredWidth() - this.touchStart.x);
                                break;
                            case RightToLeft:
                                this.transitionProgress = 1 - (event.getX() / this.touchStart.x);
                                break;
                            case TopToBottom:
                                this.transitionProgress = (event.getY() - this.touchStart.y) / (getMeasuredHeight() - this.touchStart.y);
                                break;
                            case BottomToTop:
                                this.transitionProgress = 1 - (event.getY() / this.touchStart.y);
                                break;
                        }

                        // The direction is compared before clamping, so moving past either end
                        // still records the direction of motion.
                        this.progressForward = previousProgress < this.transitionProgress;
                        if (this.transitionProgress < 0)
                        {
                            this.transitionProgress = 0;
                        }
                        if (this.transitionProgress > 1)
                        {
                            this.transitionProgress = 1;
                        }

                        for (CellView cellView : this.cellViews2)
                        {
                            // Initiate transitions for drag
                            if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.currentLayoutIndex)
                            {
                                cellView.requestFlip();
                            }
                            else if (cellView.getCell() != null && cellView.getCell().getLayoutIndex() == this.previousLayoutIndex)
                            {
                                cellView.requestFlipBack();
                            }
                        }
                    }
                    break;
                default:
                    passToSuper = true;
                    break;
            }

            if (passToSuper)
            {
                super.dispatchTouchEvent(event);
            }
        }
        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes the listener added in setUp.
        ModuleManager.getInstance().removeListener("NetworkAvailable", this);
        super.finalize();
    }

    ///
    /// Touch event handling
    ///

    private PointF touchStart;
    private boolean dragging;

    /**
     * One tile of the quilt. It holds the slot it is bound to (cell), a second slot used as an
     * animation start or target (pendingCell), and the inflated content it slides and fades during
     * layout transitions.
     */
    class CellView extends RelativeLayout {

        // The quilt this tile belongs to, read by the listener classes outside this file.
        final QuiltView quiltView = QuiltView.this;
        /**
         * Null while the tile is free in the pool.
         */
        LayoutCell cell;
        /**
         * Either the parked start position for the entry animation or the target set by
         * animateToCell, which dismissActiveCell later animates back from.
         */
        private LayoutCell pendingCell;

        RelativeLayout toolBar;
        private RelativeLayout contentLayout;
        private ImageView imageView;
        private View overlayView;
        private TextView titleView;
        private TextView viewAllLabel;
        QuiltInfoButton infoButton;
        /**
         * Title size that fits one column, computed in bindContent for category tiles.
         */
        private float titleTextScale;

        // State for animations
        float progress;
        /**
         * Posted by requestFlip and requestFlipBack. updateScheduled keeps it from being posted
         * twice, and reverseAnimation records which of the two requests posted it.
         */
        Runnable updateRunnable;
        boolean reverseAnimation;
        boolean updateScheduled;
        private long lastUpdateTime;

        public CellView() {
            super(QuiltView.this.getContext());
            initViews();
        }

        /**
         * Size and position changes go into one AnimationSet, while image scale and saturation run
         * as separate animations on the image. Nothing happens when either cell is null.
         */
        private void animateBetween(LayoutCell start, LayoutCell end, long delay) {
            if (start != null && end != null) {
                AnimationSet set = new AnimationSet(true);
                boolean modifiedSet = false;
                if (start.getWidth() != end.getWidth() || start.getHeight() != end.getHeight()) {
                    modifiedSet = true;
                    set.addAnimation(new SizeAnimation(this, QuiltView.this.scaleToPixels(end.getWidth(), false),
                            QuiltView.this.scaleToPixels(end.getHeight(), true)));
                }

                // Update title size for categories
                if (this.cell.getRecord() instanceof CartImage) {
                    // When the tile leaves its own cell the category title takes the fitted
                    // one-column size; when it returns from a pending slot the title goes back to
                    // 25.
                    boolean expanded = (start == this.cell);
                    this.updateTitleSize(expanded);
                }

                int xOffset = 0;
                int yOffset = 0;
                if (start.getX() != end.getX() || start.getY() != end.getY()) {
                    modifiedSet = true;
                    // Offsets are whole grid steps in pixels. Moving from (1,0) to (0,3) on a
                    // 720x1000 view gives x -240 and y +600.
                    xOffset = QuiltView.this.scaleToPixels(end.getX() - start.getX(), false);
                    yOffset = QuiltView.this.scaleToPixels(end.getY() - start.getY(), true);
                    // X anchor, X value, Y anchor, Y value
                    set.addAnimation(new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, xOffset,
                            TranslateAnimation.ABSOLUTE, 0, 
                            TranslateAnimation.ABSOLUTE, yOffset));
                }

                // Animate image scale
                if (start.getImageScale() != end.getImageScale()) {
                    this.imageView.animate().scaleX(end.getImageScale()).scaleY(end.getImageScale()).setDuration(450).setInterpolator(QuiltView.this.interpolator);
                }

                if (start.getSaturation() != end.getSaturation()) {
                    SaturationAnimation satAnimation = new SaturationAnimation(this.imageView, start.getSaturation(), end.getSaturation());
                    satAnimation.setDuration(450);
                    imageView.startAnimation(satAnimation);  // Doesn't allow chaining this
                }

                // The animating flag is set only for size or position changes; scale or saturation
                // changes alone leave it untouched.
                if (modifiedSet) {
                    QuiltView.this.animating = true;
                    set.setDuration(450);  // animation
                    set.setInterpolator(QuiltView.this.interpolator);
                    if (delay > 0) {
                        set.setStartOffset(delay);
                    }
                    // The listener receives the end cell once the set finishes.
                    set.setAnimationListener(new SwapViewAnimationListener(this, end));
                    this.startAnimation(set);
                }
            }
        }

        private void updateTitleSize(boolean enlarge) {
            this.titleView.setTextSize(enlarge ? this.titleTextScale : 25);
        }

        /**
         * Positions the tile through margins and measures it at once, so its measured size, which
         * applyTransition reads, is correct before the next layout pass.
         */
        final void layoutCell(LayoutCell mutatee) {
            // Pixel coordinates
            int x = QuiltView.this.scaleToPixels(mutatee.getX(), false);
            int y = QuiltView.this.scaleToPixels(mutatee.getY(), true);
            int width = QuiltView.this.scaleToPixels(mutatee.getWidth(), false);
            int height = QuiltView.this.scaleToPixels(mutatee.getHeight(), true);
            LayoutParams params = new LayoutParams(width, height);
            params.leftMargin = x;
            params.topMargin = y;

            this.setLayoutParams(params);
            this.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }

        /**
         * Reads the quilt's color and outline fields, so it depends on readConfig having run
         * first. The content stays GONE until a layout reveals it.
         */
        private void initViews() {
            // Use inflater to create multiple
            this.contentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.quilt_element_view, null);
            this.imageView = (ImageView) this.contentLayout.findViewById(R.id.imgQuiltImage);
            this.overlayView = this.contentLayout.findViewById(R.id.quiltOverlay);
            this.titleView = (TextView) this.contentLayout.findViewById(R.id.lblQuiltTitle);
            this.toolBar = (RelativeLayout) this.contentLayout.findViewById(R.id.quiltToolBar);
            this.viewAllLabel = (TextView) this.contentLayout.findViewById(R.id.lblViewAll);
            this.infoButton = (QuiltInfoButton) this.contentLayout.findViewById(R.id.btnInfoButton);

            // Apply some theme settings
            this.titleView.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

            // Set interaction
            this.infoButton.setOnClickListener(new QuiltItemClickListener(this));
            this.toolBar.setOnClickListener(new QuiltItemOpenListener(this));
            this.infoButton.setPrimaryColor(infoIconColor);

            // Create content view
            this.contentLayout.setPadding(cellOutlineWidth / 2, cellOutlineWidth / 2, cellOutlineWidth / 2, cellOutlineWidth / 2);
            this.contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.contentLayout.setBackgroundColor(outlineColor);
            this.contentLayout.setVisibility(GONE);
            this.addView(this.contentLayout);
            this.setClipChildren(true);
            this.setOnClickListener(new QuiltItemSelectListener(this));
            this.updateRunnable = new QuiltItemPressRunnable(this);
        }

        /**
         * Clears the previous binding first, since tiles are reused across layouts, and then
         * applies the new cell's position, saturation, scale, overlay, title and image. The
         * content stays hidden until revealContent or showContentInstantly.
         */
        private void bindContent() {
            this.contentLayout.setVisibility(GONE);
            this.imageView.setImageBitmap(null);

            // Set title to empty
            this.titleView.setText("");
            this.titleView.setVisibility(GONE);
            this.toolBar.setVisibility(GONE);

            if (this.cell != null) {
                this.layoutCell(cell);

                this.imageView.setColorFilter(SaturationAnimation.createSaturationFilter(this.cell.getSaturation()));
                this.imageView.setScaleX(this.cell.getImageScale());
                this.imageView.setScaleY(this.cell.getImageScale());

                // Apply overlay
                if (this.cell.getOverlayColorName() != null) {
                    this.overlayView.setVisibility(VISIBLE);
                    TintedColorDrawable settingValue = ((TintedColorDrawable) moduleData.getDrawable(this.cell.getOverlayColorName(), 0));
                    this.overlayView.setBackgroundColor(settingValue.getColor());
                } else {
                    this.overlayView.setVisibility(GONE);
                }

                // A Title cell shows mainTitle in white HTML at size 30. The TitleCellTitle color
                // is applied through a multiply filter, and TitleCellBackground fills behind the
                // image.
                if (this.cell.getDataSource() != null && this.cell.getDataSource().equals("Title")) {
                    // Use a title from module data
                    String baseText = mainTitle;
                    int fontSize = 30;
                    String cssColor = "#FFFFFFFF";

                    this.titleView.setText(AttributedTextBuilder.buildFontHtml(baseText, fontSize, cssColor, getResources()));
                    this.titleView.setTextSize(fontSize);

                    TintedColorDrawable titleColor = (TintedColorDrawable) moduleData.getDrawable("TitleCellTitle", Color.WHITE);
                    ColorFilter textFilter = TintedColorDrawable.multiplyFilter(titleColor.getColor());

                    int bgColor = moduleData.getColor2("TitleCellBackground", Color.TRANSPARENT);
                    titleView.getPaint().setColorFilter(textFilter);
                    titleView.setBackground(null);
                    imageView.setBackgroundColor(bgColor);
                } else {
                    titleView.getPaint().setColorFilter(null);
                    titleView.setTextSize(25);
                    titleView.setBackgroundResource(R.drawable.quilt_text_bg);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                }

                // Load the cell image
                if (this.cell.getRecord() != null) {
                    int pixelSize[] = QuiltView.this.cellPixelBounds(this.cell);
                    String url = QuiltView.this.imageUrlFor(this.cell, pixelSize[0], pixelSize[1]);
                    // A record without a usable URL gets no image request.
                    if (url != null) {
                        AssetLoader.getInstance().load(url, imageView, null, cell, 0, 0, null, new QuiltImageCallback(this));
                    }

                    // Category-only features
                    if (this.cell.getRecord() instanceof CartImage) {
                        String text = ValueParser.toStr(this.cell.getRecord().values.get("Title"));
                        this.titleView.setText(text);

                        // Shrink the expanded title size so it fits one column
                        Rect bounds = new Rect();
                        // For example, a 240px column and text 300px wide plus 32dip (64px at
                        // density 2) give a width of 364, so the scale is 240/364, about 0.66, and
                        // the title size is about 16.5. The text is measured at the paint's
                        // current size.
                        this.titleView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                        int desiredWidth = QuiltView.this.scaleToPixels(1, false);
                        int textWidth = (int) (bounds.width() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, getResources().getDisplayMetrics()));
                        float fontScale = (desiredWidth < textWidth ? (float) desiredWidth / (float) textWidth : 1);
                        this.titleTextScale = 25 * fontScale;

                        this.infoButton.setIsPrimaryColorAsBackground(false);
                    } else {
                        this.infoButton.setIsPrimaryColorAsBackground(true);
                    }
                }
            }
        }

        /**
         * Lowers progress in steps of 1/width pixels until the eased value no longer exceeds the
         * raw progress. With the 1.5 decelerate curve, 1 - (1-p)^3, a progress of 0.5 eases to
         * 0.875, so it steps back to about 0.206.
         */
        private void snapProgress() {
            // Step back until the interpolated progress no longer exceeds the raw progress
            float screenPct = 1.0f / QuiltView.this.getMeasuredWidth();
            float destAnimationFrac = this.progress;

            while (QuiltView.this.interpolator.getInterpolation(this.progress) > destAnimationFrac) {
                this.progress -= screenPct;
            }
        }

        /**
         * Time based: a full 0-to-1 change takes 600 ms, so a 16 ms frame adds about 0.027. The
         * step is clamped so it never overshoots the target.
         */
        private void advanceProgress() {
            // Step this progress until we reach final progress
            final float durationMs = 600.0f;
            float elapsed = (System.currentTimeMillis() - this.lastUpdateTime) / durationMs;

            if (this.progress < QuiltView.this.transitionProgress) {
                // Progress
                this.progress += elapsed;
                if (this.progress > QuiltView.this.transitionProgress) {
                    this.progress = QuiltView.this.transitionProgress;
                }
            } else {
                this.progress -= elapsed;
                if (this.progress < QuiltView.this.transitionProgress) {
                    this.progress = QuiltView.this.transitionProgress;
                }
            }
            this.lastUpdateTime = System.currentTimeMillis();
        }

        /**
         * The equality test works because advanceProgress clamps progress to exactly
         * transitionProgress. The first tile to arrive after the finger lifts prepares the next
         * layout and clears animating.
         */
        final void tickTransition() {
            this.advanceProgress();
            applyTransition(this.progress, QuiltView.this.transitionDirection);

            // Once the final progress is reached and no drag is active, the transition is complete
            if (this.progress == QuiltView.this.transitionProgress && !QuiltView.this.dragging) {
                // Tick complete, prepare the following layout
                QuiltView.this.prepareForwardLayout();
                QuiltView.this.animating = false;
                for (CellView view : QuiltView.this.cellViews2) {
                    // Z-ordering is determined by time added therefore we need this all anyway
                    if (view.getCell() != null && view.getCell().getLayoutIndex() == QuiltView.this.currentLayoutIndex) {
                        view.bringToFront();  // Bring back to top
                    }
                }
            }
        }

        /**
         * Steps progress and applies only the fade, without sliding.
         */
        final void tickAnimation() {
            this.advanceProgress();
            this.setProgress(this.progress);
        }

        ///
        /// View actions
        ///

        public LayoutCell getCell() {
            return this.cell;
        }

        /**
         * Alpha falls from 1 at progress 0 to 0.25 at progress 1. With the square root, 0.25
         * becomes 0.5 and gives alpha 0.625, against 0.8125 with the linear value.
         */
        public void setProgress(float value) {
            this.progress = value;
            float progressAlpha = (QuiltView.this.useSqrtAlpha ? (float) Math.sqrt(value) : value);
            float newAlpha = 0.25f + (0.75f * (1 - progressAlpha));
            this.contentLayout.setAlpha(newAlpha);
        }

        /**
         * Slides the content in from a full tile length away, with the sign set by direction,
         * toward zero offset. Easing applies only when no drag is active, so content follows the
         * finger linearly while dragging.
         */
        public void applyTransition(float value, Direction direction) {
            float safeProgress = value;
            if (safeProgress < 0) {
                safeProgress = 0;
            }
            if (safeProgress > 1) {
                safeProgress = 1;
            }
            this.progress = safeProgress;

            if (!QuiltView.this.dragging) {
                safeProgress = QuiltView.this.interpolator.getInterpolation(safeProgress);
            }

            float xScale = 0;
            float yScale = 0;
            float titleXScale = 0;
            float titleYScale = 0;
            switch (direction) {
                case LeftToRight:
                    xScale = -getMeasuredWidth();
                    titleYScale = getMeasuredHeight() / 4;
                    break;
                case RightToLeft:
                    xScale = getMeasuredWidth();
                    titleYScale = getMeasuredHeight() / 4;
                    break;
                case TopToBottom:
                    yScale = -getMeasuredHeight();
                    titleYScale = getMeasuredHeight() / -4;
                    break;
                case BottomToTop:
                    yScale = getMeasuredHeight();
                    titleYScale = getMeasuredHeight() / 4;
                    break;
            }

            // Title fades in during the last 20%
            float transitionProgress = 0;
            if (safeProgress >= 0.80f) {
                transitionProgress = (safeProgress - 0.80f) / (1.00f - 0.80f);
            }

            float topProgress = 1;
            if (safeProgress <= 1.00f) {
                topProgress = safeProgress / 1.00f;
            } else {
                topProgress = 1;
            }

            float topInvertedProgress = 1 - topProgress;
            this.contentLayout.setTranslationX(xScale * topInvertedProgress);
            this.contentLayout.setTranslationY(yScale * topInvertedProgress);

            this.titleView.setTranslationX(titleXScale * (1 - transitionProgress));
            this.titleView.setTranslationY(titleYScale * (1 - transitionProgress));
            this.titleView.setAlpha(transitionProgress);
        }

        /**
         * Animates from the pending slot back to the tile's own cell; this drives both the entry
         * rise and the return after dismissal.
         */
        public void animatePendingCell(long delay) {
            this.animateBetween(this.pendingCell, this.cell, delay);
        }

        /**
         * Every assignment rebinds the content; assigning null frees the tile and hides its
         * content.
         */
        public void setCell(LayoutCell val) {
            this.cell = val;
            this.bindContent();
        }

        /**
         * Keeps the target as pendingCell so a later animatePendingCell can reverse the move.
         */
        public void animateToCell(LayoutCell val, long delay) {
            this.pendingCell = val;
            this.animateBetween(this.cell, this.pendingCell, delay);
        }

        /**
         * Runs only when the toolbar is not already visible. The label and the analytics call
         * depend on the record type, and the record's Id and Title values are cast to String.
         */
        public void showViewAll() {
            if (this.cell != null && this.cell.getRecord() != null && this.toolBar.getVisibility() != VISIBLE) {
                if (this.cell.getRecord() instanceof CartImage) {
                    this.viewAllLabel.setText(R.string.view_all_categories);
                    // Analytics
                    AnalyticsDispatcher.getInstance().trackCheckout((String)this.cell.getRecord().values.get("Id"),
                            (String)this.cell.getRecord().values.get("Title"),
                            ModuleManager.getInstance().getModulePath(QuiltView.this));
                } else if (this.cell.getRecord() instanceof Product) {
                    this.viewAllLabel.setText(R.string.view_all_products);
                    // Analytics
                    AnalyticsDispatcher.getInstance().trackShare((String)this.cell.getRecord().values.get("Id"),
                            (String)this.cell.getRecord().values.get("Title"),
                            ModuleManager.getInstance().getModulePath(QuiltView.this));
                }

                this.titleView.animate().alpha(0).setDuration(450).setInterpolator(QuiltView.this.interpolator);

                // Show tool bar items
                this.toolBar.setVisibility(VISIBLE);
                this.toolBar.setTranslationY(0);
                this.toolBar.setAlpha(0);
                this.toolBar.animate().alpha(1).setDuration(450).setInterpolator(QuiltView.this.interpolator).setListener(null);

                this.infoButton.setVisibility(VISIBLE);
                this.infoButton.setAlpha(0);
                this.infoButton.animate().alpha(1).setDuration(450).setInterpolator(QuiltView.this.interpolator).setListener(null);
            }
        }

        /**
         * Moves the tile to the pending slot at once, without animation, so the entry rise starts
         * from there.
         */
        public void setPendingCell(LayoutCell val) {
            this.pendingCell = val;
            if (this.pendingCell != null) {
                this.layoutCell(this.pendingCell);
            }
        }

        /**
         * The toolbar slides down by its own height while fading; the listener receives this tile
         * when the animation ends.
         */
        public void hideViewAll() {
            if (this.toolBar.getVisibility() != GONE) {
                // Transition the toolbar back to hidden
                this.infoButton.animate().alpha(0).setDuration(450).setInterpolator(QuiltView.this.interpolator);
                this.titleView.animate().alpha(1).setDuration(450).setInterpolator(QuiltView.this.interpolator);
                this.toolBar.animate().translationY(this.toolBar.getMeasuredHeight()).alpha(0).setInterpolator(QuiltView.this.interpolator).setDuration(450).setListener(new HideViewsAnimatorListener(this));
            }
        }

        /**
         * If an update is already posted during a timed transition, progress is snapped back to
         * match the eased position instead of posting again.
         */
        public void requestFlip() {
            // Merge requests to minimize artifacts
            if (!this.updateScheduled) {
                this.updateScheduled = true;
                this.reverseAnimation = true;
                post(this.updateRunnable);
            } else if (QuiltView.this.useSqrtAlpha && !QuiltView.this.dragging) {
                // Only fast-forward if animation
                this.snapProgress();
            }
        }

        public void requestFlipBack() {
            if (!this.updateScheduled) {
                this.updateScheduled = true;
                this.reverseAnimation = false;
                post(this.updateRunnable);
            }
        }

        /**
         * Acts only on hidden content. It restarts the timing base so the first step counts from
         * now, starts at progress 0, and leaves the title invisible until applyTransition fades it
         * in.
         */
        public void revealContent() {
            if (this.contentLayout.getVisibility() != VISIBLE) {
                this.lastUpdateTime = System.currentTimeMillis();
                QuiltView.this.animating = true;
                this.progress = 0.0f;
                this.contentLayout.setVisibility(VISIBLE);
                this.contentLayout.setAlpha(1.0f);
                if (this.titleView.getText().length() > 0) {
                    this.titleView.setVisibility(VISIBLE);
                    this.titleView.setAlpha(0);
                }
            }
        }

        /**
         * Restarts the timing base and full opacity for a tile that is about to fade out.
         */
        public void resetProgress() {
            this.lastUpdateTime = System.currentTimeMillis();
            this.contentLayout.setAlpha(1.0f);
            this.progress = 0;
        }

        /**
         * Shows the content at rest with no slide; the title appears only when it has text.
         */
        public void showContentInstantly() {
            this.contentLayout.setVisibility(VISIBLE);
            this.contentLayout.setTranslationX(0);
            this.contentLayout.setTranslationY(0);
            if (this.titleView.getText().length() > 0) {
                this.titleView.setVisibility(VISIBLE);
            }
        }

        /**
         * Ignores the parent's measure specs and measures at the exact size in the tile's own
         * layout params, so the grid size set by layoutCell is kept.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(this.getLayoutParams().width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getLayoutParams().height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * One slot in a layout, in grid units, with its visual settings and an assigned record. Cells
     * built in code (for activation and animation) keep layoutIndex 0, no data source and no
     * overlay.
     */
    class LayoutCell {

        // Positions in a 3x5 grid
        private int x;
        private int y;
        private int width;  // X span
        private int height;  // Y span
        private Record record;
        private int layoutIndex;
        /**
         * Full saturation and no scaling unless the config sets them.
         */
        private float saturation = 1;
        private float imageScale = 1;
        private String dataSource;
        private String overlayColorName;

        public LayoutCell(int x, int y, int width, int height, float saturation, float scale) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.saturation = saturation;
            this.imageScale = scale;
        }

        /**
         * Config values are fractions of the view, one column per 0.30 and one row per 0.20. The
         * cast truncates, so X 0.5 gives 1.67, which becomes column 1.
         */
        public LayoutCell(Map<String, Object> data) {
            // These are raw values to be converted to our 3x5 grid
            this.x = (int)(ValueParser.toNumber(data.get("X")).floatValue() / 0.30f);
            this.y = (int)(ValueParser.toNumber(data.get("Y")).floatValue() / 0.20f);
            this.width = (int)(ValueParser.toNumber(data.get("Width")).floatValue() / 0.30f);
            this.height = (int)(ValueParser.toNumber(data.get("Height")).floatValue() / 0.20f);

            if (data.containsKey("DataSource")) {
                this.dataSource = ValueParser.toStr(data.get("DataSource"));
            }

            if (data.containsKey("ImageSaturation")) {
                this.saturation = ValueParser.toNumber(data.get("ImageSaturation")).floatValue();
            }

            if (data.containsKey("OverlayColorName")) {
                this.overlayColorName = ValueParser.toStr(data.get("OverlayColorName"));
            }

            if (data.containsKey("ImageScale")) {
                this.imageScale = ValueParser.toNumber(data.get("ImageScale")).floatValue();
            }
        }

        public int getX() {
            return x;
        }

        public void setLayoutIndex(int value) {
            this.layoutIndex = value;
        }

        public void setRecord(Record value) {
            this.record = value;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getDataSource() {
            return dataSource;
        }

        public float getSaturation() {
            return saturation;
        }

        public Record getRecord() {
            return this.record;
        }

        public int getLayoutIndex() {
            return this.layoutIndex;
        }

        public String getOverlayColorName() {
            return overlayColorName;
        }

        public float getImageScale() {
            return this.imageScale;
        }
    }
}
