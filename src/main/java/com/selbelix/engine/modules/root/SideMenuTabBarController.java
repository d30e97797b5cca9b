/*
 * Hosts a tabbed activity whose tab pages, side drawer menu and modal popup each show pages inside
 * NavigationController stacks, with the toolbar, status bar and tab strip coloured from module
 * data. onCreate binds views and listeners; onModuleLoaded then runs toolbar setup, tab setup and
 * side menu loading in that order, because the tint, label mode and dark scheme set by the first
 * are read when tab icons and menu rows are built. getActiveController returns the popup's
 * controller while popupShown is set and the current tab's controller otherwise, and back
 * handling, the drawer toggle state and options menu population all go through it. Category rows
 * arrive asynchronously from a cart fetcher and are spliced into the menu adapter's list at a
 * recorded index. A slider panel's option callbacks switch a visualizer mode that locks the drawer
 * and recolours the status bar.
 */
package com.selbelix.engine.modules.root;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.AddToCartSprite;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.DrawerTouchHelper;
import com.selbelix.engine.helpers.LevelIndicatorDrawable;
import com.selbelix.engine.helpers.MallOptionsMenu;
import com.selbelix.engine.helpers.MarginAnimation;
import com.selbelix.engine.helpers.OptionsHandler;
import com.selbelix.engine.helpers.SliderPanel;
import com.selbelix.engine.helpers.TouchBlockingRelativeLayout;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.RootModule;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.astuetz.PagerSlidingTabStrip;
import com.platform.compat.api.ApiLevel;
import com.wix.touch.standalone.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own pager listener for tab changes, its own fetcher listener for the category rows
 * of the side menu, and the options handler that the back menu panel calls when its option is
 * selected or dismissed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SideMenuTabBarController extends RootModule implements ViewPager.OnPageChangeListener, CartFetcherListener, OptionsHandler {

    static final String TAG = SideMenuTabBarController.class.getSimpleName();
    // Module id given to every category row built in onLoadFinished; read from SpecialItemsModule
    // of the section marked Categories.
    int specialItemsModule;

    // Per-row action stored on a SideMenuItem; in this class only category rows receive one, a
    // CategoryFilterAction carrying the category id.
    public interface SideMenuItemAction {
        void onAction();
    }

    // Shows the side menu rows and, when scrollEntireContent is set, puts the header container in
    // front of them as row 0 so it scrolls with the list. The list handed in is kept and returned
    // by getItems, so onLoadFinished can insert category rows into it directly and then call
    // notifyDataSetChanged.
    class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {
        private List<SideMenuItem> items;

        public SideMenuAdapter(Context context, int textViewResourceId, List<SideMenuItem> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        public List<SideMenuItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            // With the header row the count is one more than the items, e.g. four items give five
            // rows with the header at position 0.
            return items.size() + (scrollEntireContent ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is the header row, type 0 a section title (no module id) and type 1 a row
            // that opens a module; positions past the header are shifted down by one before the
            // lookup, so position 3 reads item 2.
            if (scrollEntireContent && position == 0)
                return 2;

            int itemIdx = scrollEntireContent ? position - 1 : position;
            SideMenuItem menuItem = items.get(itemIdx);
            return menuItem.getModuleId() == null ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every type to be below this count: three types when the header row
            // exists, otherwise only types 0 and 1 occur and two is enough.
            return (scrollEntireContent ? 1 : 0) + 2;
        }

        /**
         * Caches the label and icon lookups on each inflated row through its tag so recycled rows
         * skip findViewById.
         */
        private class ItemViewHolder {
            public TextView label;
            public ImageView icon;

            public ItemViewHolder(View view) {
                this.icon = (ImageView) view.findViewById(R.id.imageviewIcon);
                this.label = (TextView) view.findViewById(R.id.textviewLabel);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The header container is returned as is and never recycled; loadSideMenu has already
            // given it list layout params for this case.
            if (position == 0 && scrollEntireContent) {
                return sideMenuHeaderContainer;
            }

            int itemIdx = scrollEntireContent ? position - 1 : position;
            SideMenuItem menuItem = items.get(itemIdx);

            ItemViewHolder holder;
            // Text colour is chosen only when a row is inflated; recycled rows keep the colour
            // they got then, so darkScheme must be settled before the first rows are built.
            if (convertView == null) {
                // Inflating without a parent drops the layout root's params, so every branch below
                // sets AbsListView params itself.
                view = LayoutInflater.from(SideMenuTabBarController.this).inflate(R.layout.side_menu_list_item, null);
                holder = new ItemViewHolder(view);
                view.setTag(holder);
                if (darkScheme) {
                    holder.label.setTextColor(0xFFFFFFFF);
                } else {
                    holder.label.setTextColor(0xFF454545);
                }
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }


            holder.label.setText(menuItem.getTitle());
            // The icon is set or cleared every time because a recycled row may still show the icon
            // of the row it last displayed.
            if (menuItem.getIcon() != null)
                holder.icon.setImageDrawable(menuItem.getIcon());
            else
                holder.icon.setImageDrawable(null);

            // Section titles are bold; a title that is only whitespace becomes a thin separator
            // band instead of a text row, for example a title of " " trims to length 0.
            if (getItemViewType(position) == 0) {
                holder.label.setTypeface(Typeface.DEFAULT_BOLD);
                if (menuItem.getTitle().trim().length() == 0) {
                    // The band is 5dp tall, which is 10 pixels on a screen with density 2, and its
                    // background is picked by darkScheme.
                    view.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())));
                    view.setBackgroundColor(darkScheme ? 0xFF4F4F4F : 0xFFF0F0F0);
                    view.requestLayout();
                } else {
                    view.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                    view.setBackgroundColor(0x00000000);
                    view.requestLayout();
                }
            } else {
                // Module rows get the normal typeface, no background and wrap-content height.
                holder.label.setTypeface(Typeface.DEFAULT);
                view.setBackgroundColor(0x00000000);
                view.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }

    private AddToCartSprite addToCartSprite;
    private BroadcastReceiver updateReceiver;
    TextView toolbarTitle;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    SideMenuAdapter menuAdapter;
    private RelativeLayout sideMenuContainer;
    private LinearLayout sideMenuHeaderContainer;
    private ListView sideMenuList;
    private TextView lblNotificationMessage;
    ImageView btnShowVisualizer;
    private ImageView btnCloseNotification;
    private ImageView btnAbout;
    private ImageView imgNotificationArrow;
    private LinearLayout toolBarClickArea;
    private android.support.v7.widget.Toolbar toolbar;
    private TouchBlockingRelativeLayout contentContainer;
    SliderPanel backMenu;

    Drawable visualizerDrawable;

    private boolean visualizerVisible;

    // Whether the drawer toggle currently shows its open state; setDrawerOpen compares against it
    // so repeated calls with the same value do nothing.
    private boolean drawerOpen;
    // Last nonzero step passed to scrollToolbar; its sign tells snapToolbar whether to settle the
    // toolbar fully shown or fully hidden.
    private float lastScrollDelta;
    private TabPagerAdapter pagerAdapter;
    // Colour derived from the titlebar background in setupToolbar and reused whenever the status
    // bar goes back to its normal colour.
    private int titlebarColor;
    // Set in setupToolbar from SideMenuColorScheme; picks row text colours, separator backgrounds
    // and the list divider.
    private boolean darkScheme;
    // When true the header container scrolls as the first list row instead of staying fixed; read
    // from SideMenuScrollEntireContent.
    boolean scrollEntireContent;
    // Tab index that instantiateItem uses to seed currentController before any page has been
    // selected.
    private int startupTab;
    // Colour applied with SRC_IN to every tab and menu icon in buildTabInfo; setupToolbar may
    // replace it from TabIconTint before any icon is built.
    private int tabIconTint = 0xCC000000;
    // When true the tab strip gets no icons; set when AndroidTabLabels equals Text, ignoring case.
    private boolean tabLabelsAsText = false;


    FrameLayout popupContainer;
    // True while a controller is shown in popupContainer; it decides what getActiveController
    // returns and thus where back presses go.
    private boolean popupShown = false;
    private boolean tabsHidden;

    // Position in the menu list where category rows are inserted; -1 until a Categories section is
    // read.
    private int specialItemsIndex = -1;
    private CartFetcher categoryList;
    // Records collected by onItemsLoaded for the current fetch; null until loadCategories first
    // runs, and an empty list later triggers a retry when the network comes back.
    private List<Object> categoryItems;
    // Batch size for the category fetch, from MaxNumOfSpecialItems.
    private int maxSpecialItems;

    RelativeLayout notificationContainer;

    // Module for an extra row placed before the category rows; zero means no such row.
    private int allSpecialItemsModule;
    private String allSpecialItemsTitle;

    // Tab controller that last received handleAppear; held weakly and starting with a null
    // referent, so each use checks get for null.
    private WeakReference<NavigationController> currentController = new WeakReference<NavigationController>(null);
    boolean notificationVisible;
    final Handler handler = new Handler();

    // Used when the current tab is selected again: the active controller is popped to its root,
    // and the toggle and toolbar are reset to match.
    private void closeTopController() {
        NavigationController child = (NavigationController) getActiveController();
        if (child != null) {
            child.popToRoot(true);
            setDrawerOpen(false);
            resetToolbar();
        }
    }

    // One side menu row; a null moduleId marks a section title, and style holds the tag that
    // resolveItemController matches against the tabs.
    class SideMenuItem {
        private BitmapDrawable icon;

        public Integer getModuleId() {
            return moduleId;
        }

        private Integer moduleId;
        private String title;
        private String style;
        /**
         * Action run for the row; named viewHolder but holds a SideMenuItemAction.
         */
        private SideMenuItemAction viewHolder;

        public void setViewHolder(SideMenuItemAction callbacks) {
            this.viewHolder = callbacks;
        }

        public SideMenuItem(Integer moduleId, String title, BitmapDrawable icon, String style) {
            this.moduleId = moduleId;
            this.icon = icon;
            this.title = title;
            this.style = style;
        }

        public SideMenuItem(String title) {
            this.title = title;
            this.moduleId = null;
        }

        public String getTitle() {
            return title;
        }

        public BitmapDrawable getIcon() {
            return icon;
        }

        public String getStyle() {
            return style;
        }

        public SideMenuItemAction getViewHolder() {
            return viewHolder;
        }
    }

    private BaseViewController.PageInfo buildTabInfo(Map<String, Object> items) {
        BaseViewController.PageInfo tab = null;
        if (items != null) {
            tab = new BaseViewController.PageInfo();
            String title = ValueParser.toStr(items.get("Title"));
            String affinity = ValueParser.toStr(items.get("Affinity"));
            tab.setName(title);
            tab.setTag(affinity);

            String icon = ValueParser.toStr(items.get("Icon"));
            if (icon != null) {
                icon = String.format(Locale.US, "%s@2x.png", icon);
                Bitmap image = ConfigurationManager.getInstance().loadBitmap(icon, DensityUtils.getDefaultDimension());
                BitmapDrawable scaledImg = null;
                if (image != null) {
                    scaledImg = new BitmapDrawable(getResources(), image);
                    scaledImg.setColorFilter(tabIconTint, PorterDuff.Mode.SRC_IN);
                }
                tab.setIcon(scaledImg);
            }
        }

        return tab;
    }


    // Slides the notification banner up by its own measured height over 300ms and returns the
    // status bar to the titlebar colour scaled by 0.75.
    final void hideNotification() {
        notificationVisible = false;
        notificationContainer.animate().translationY(-notificationContainer.getMeasuredHeight()).setDuration(300).setListener(new SideMenuHideAnimatorListener(this));

        if (ApiLevel.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(titlebarColor, .75f));
        }
    }

    // Places the banner one toolbar height above its resting spot and slides it down to 0, hiding
    // the back menu first. Passing a null listener replaces any listener left on the view's
    // animator by hideNotification, so that listener does not run when this show finishes.
    final void showNotification() {
        notificationVisible = true;
        notificationContainer.setVisibility(View.VISIBLE);
        notificationContainer.setTranslationY(-toolbar.getMeasuredHeight());
        backMenu.hide();
        notificationContainer.animate().translationY(0).setDuration(300).setListener(null);

        if (ApiLevel.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(getResources().getColor(R.color.visualizer_primary_bg_color), .75f));
        }
    }


    // Uses black tint and text on a light titlebar and white otherwise; it needs the navigation
    // icon that onCreate enables through setDisplayHomeAsUpEnabled.
    private void refreshToolbarTint() {
        toolbar.getNavigationIcon().setColorFilter(TintedColorDrawable.multiplyFilter(isLightTitlebar() ? Color.BLACK :
                Color.WHITE));
        toolbarTitle.setTextColor(isLightTitlebar() ? 0xFF000000 : 0xFFFFFFFF);
        tabStrip.setTextColor(!isLightTitlebar() ? 0xFFFFFFFF : 0xFF000000);
    }

    // The toggle shows its open state whenever a popup is shown or the active stack is deeper than
    // its root, so the home button reads as back; at a tab's root with no popup it shows the
    // closed state. Expects getActiveController to return a controller.
    private void syncDrawerState() {
        NavigationController nav = (NavigationController) getActiveController();
        if (popupShown || nav.getTopViewController() != nav.getRootViewController()) {
            setDrawerOpen(true);
        } else {
            setDrawerOpen(false);
        }
    }

    // Maps a menu row's style tag to a tab; on a match it hides the popup and returns that tab's
    // root controller. Returns null when the row has no style or no tab carries the tag, leaving
    // the popup as it was.
    BaseViewController resolveItemController(SideMenuItem itemAt) {
        BaseViewController page = null;
        if (itemAt.getStyle() != null && itemAt.getStyle().length() > 0) {
            int tab = pagerAdapter.indexOfTab(itemAt.getStyle());
            if (tab > -1) {
                page = pagerAdapter.getTabController(tab).getRootViewController();
                hidePopup(true);
            }
        }
        return page;
    }


    // Resolves the Module id in a tab config map; a null map, missing id or module that is not a
    // BaseViewController gives null, and setupTabs then skips that tab.
    private BaseViewController resolveTabModule(Map<String, Object> items) {
        return items == null ? null : findModuleController(ValueParser.toInteger(items.get("Module")));
    }

    // Unwinds the page's stack to the page, then works out which root to end on. If the page
    // belongs to the controller shown in the popup, handleBackPress pops one more level or, when
    // nothing is left to pop, hides the popup, and the current tab's root is used; otherwise the
    // page's own stack root is used. That root's stack is then popped to root and the root is
    // returned.
    @Override
    public BaseViewController resolvePage(BaseViewController page, boolean appearAnimated) {
        page.navigationController.popTo(page, appearAnimated);
        BaseViewController result = null;
        boolean isPopupDelegation = popupShown && popupContainer.getChildCount() > 0 && (NavigationController)
                popupContainer.getChildAt(0) == page.navigationController;
        if (isPopupDelegation) {
            handleBackPress(appearAnimated);
            result = pagerAdapter.getTabController(viewPager.getCurrentItem()).getRootViewController();
        } else {
            result = page.navigationController.getRootViewController();
        }
        if (result != null) {
            page = result;
            page.navigationController.popToRoot(appearAnimated);
        }
        return page;
    }

    // Each page shown by this class outside an existing stack gets a fresh NavigationController
    // with the page as its root.
    private NavigationController createControllerFor(BaseViewController page) {
        NavigationController container = new NavigationController(this);
        container.initialize(page, getLayoutInflater());
        return container;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    // Selecting the tab that is already current unwinds it to its root. Otherwise the old tab is
    // told it disappeared, the new one appears with the old top page as the one being covered, the
    // keyboard is hidden, the new tab's top page name is sent to analytics, and any open drawer
    // closes. The toggle is reset to closed only when the new tab sits at its root; otherwise it
    // is left as it was.
    @Override
    public void onPageSelected(int i) {
        if (currentController.get() == pagerAdapter.getTabController(i)) {
            closeTopController();
        } else {
            resetToolbar();
            NavigationController current = currentController.get();
            if (current != null) {
                current.handleDisappear();
            }
            NavigationController toAppear = pagerAdapter.getTabController(i);
            currentController = new WeakReference<NavigationController>(toAppear);
            BaseViewController.hideKeyboard(viewPager);
            if (toAppear != null) {
                toAppear.handleAppear(current != null ? current.getTopViewController() : null);

                String title = toAppear.getTopViewController().getName();
                Log.v(TAG, "onPageSelected: " + title);
                AnalyticsDispatcher.getInstance().trackLogin(title);
            }
            drawerLayout.closeDrawers();
            if (currentController.get() != null && currentController.get().getRootViewController() == currentController.get().getTopViewController())
                setDrawerOpen(false);
        }
    }

    // Puts the given controller into the popup container, replacing and disappearing any other one
    // there, and slides the container up by the side menu height if it was hidden. Appearance is
    // sent only when the child changed or the popup just opened, with the current tab's top page
    // as the one covered. popupShown is set before syncDrawerState so the toggle switches to its
    // open state.
    private void showController(NavigationController child) {
        boolean shouldAppear = false;
        resetToolbar();
        NavigationController current = popupContainer.getChildCount() > 0 ? (NavigationController) popupContainer.getChildAt(0) : null;
        if (current != child) {
            if (current != null) {
                popupContainer.removeAllViews();
                current.handleDisappear();
            }
            popupContainer.addView(child);
            shouldAppear = true;
        }

        if (!popupShown) {
            popupContainer.setVisibility(View.VISIBLE);

            TranslateAnimation slide = new TranslateAnimation(0, 0, sideMenuContainer.getHeight(), 0);
            slide.setDuration(300);
            popupContainer.startAnimation(slide);
            popupShown = true;
            shouldAppear = true;
        }

        if (shouldAppear) {
            child.handleAppear(pagerAdapter.getTabController(viewPager.getCurrentItem()).getTopViewController());
            syncDrawerState();
        }
    }

    // Clears popupShown first so getActiveController returns the current tab again, then slides
    // the container down by its height and gives the tab an appear call naming the popup's top
    // page as the one leaving. Does nothing if the popup is not shown.
    private void hidePopup(boolean animate) {
        if (popupShown) {
            resetToolbar();
            popupShown = false;

            TranslateAnimation hideMenuSlide = new TranslateAnimation(0, 0, 0, popupContainer.getHeight());
            hideMenuSlide.setDuration(300);
            hideMenuSlide.setAnimationListener(new NavigationHideAnimationListener(this));

            BaseViewController.hideKeyboard(viewPager);
            popupContainer.startAnimation(hideMenuSlide);
            NavigationController tabNavigator = (NavigationController) getActiveController();
            tabNavigator.handleAppear(((NavigationController) popupContainer.getChildAt(0)).getTopViewController());
            syncDrawerState();
        }
    }

    // Pager objects are the NavigationController views themselves, created per tab by
    // instantiateItem, so identity comparison is enough for isViewFromObject and getItemPosition.
    private class TabPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.a_2 {

        private Context context;
        private ArrayList<BaseViewController> tabs;

        public TabPagerAdapter(Context context, ArrayList<BaseViewController> items) {
            this.context = context;
            this.tabs = items;
        }

        /**
         * Linear search for the first tab whose PageInfo matches the tag; -1 when none does.
         */
        public int indexOfTab(String tag) {
            for (int i = 0; i < tabs.size(); i++) {
                BaseViewController page = tabs.get(i);
                if (page.getPageInfo().matchesTag(tag)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Reads the tab page's navigationController field; any index outside 0 to count-1 gives
         * null, so getCurrentItem on an empty pager yields null here.
         */
        public NavigationController getTabController(int i) {
            return i >= 0 && i < getCount() ? tabs.get(i).navigationController : null;
        }

        /**
         * With an offscreen limit of 5 several tabs are instantiated up front; only the startup
         * tab may seed currentController, and only while it still has no referent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NavigationController tabNav = createControllerFor(tabs.get(position));
            container.addView(tabNav);

            if (currentController.get() == null && startupTab == position)
                currentController = new WeakReference<NavigationController>(tabNav);

            return tabNav;
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        /**
         * Lets switchToTab and onPageAttached turn a controller into a tab index; a controller
         * that is not a tab yields POSITION_NONE, which is negative, so those callers treat it as
         * not found.
         */
        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < getCount(); i++) {
                boolean isFromObject = isViewFromObject(getTabController(i), object);
                if (isFromObject) return i;
            }
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getPageInfo().getName();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg1 == arg0;
        }

        /**
         * The controller is destroyed before its view is removed from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            NavigationController tabNav = (NavigationController) object;
            tabNav.destroy();
            container.removeView(tabNav);
        }

        /**
         * No icon is returned in text-label mode; otherwise the icon built by buildTabInfo is
         * used.
         */
        @Override
        public Drawable b(int position) {
            return tabLabelsAsText ? null : tabs.get(position).getPageInfo().getIcon();
        }
    }

    // Asks ModuleManager to resolve the id against this activity and keeps the result only if it
    // is a BaseViewController; a null id or any other module kind gives null.
    BaseViewController findModuleController(Integer moduleId) {
        BaseViewController controller = null;

        if (moduleId != null) {
            Module module = ModuleManager.getInstance().resolveModule(moduleId, this);
            if (module != null && module instanceof BaseViewController)
                controller = (BaseViewController) module;
        }

        return controller;
    }

    // Pops the active stack one level; if nothing could be popped and the popup is up, the popup
    // is hidden instead and the press counts as handled. Drawers close and the toolbar resets
    // whenever an active controller exists. Returns false at a tab root with no popup, or with no
    // active controller, which lets callers fall back to the default back action or the drawer.
    private boolean handleBackPress(boolean animate) {
        NavigationController tabNav = (NavigationController) getActiveController();
        boolean result = false;
        if (tabNav != null) {
            result = tabNav.pop(true);
            if (!result && popupShown)
            {
                hidePopup(animate);
                result = true;
            } else {
                syncDrawerState();
            }

            drawerLayout.closeDrawers();
            resetToolbar();
        }

        return result;
    }

    // Null while no popup is shown and setupTabs has not yet installed the pager adapter.
    @Override
    public Object getActiveController() {
        return popupShown ? popupContainer.getChildAt(0) : (pagerAdapter != null ? pagerAdapter.getTabController(viewPager.getCurrentItem()) : null);

    }

    // Moves the toggle between its closed (offset 0) and open (offset 1) drawing: the toggle is
    // first set to the starting offset, then a 300ms decelerating animator runs from start to end
    // through DrawerSlideAnimatorListener. For example opening uses start 0 and end 1.
    public void setDrawerOpen(boolean value) {
        if (value != drawerOpen) {
            float start = value ? 0 : 1;
            float end = 1 - start;
            drawerToggle.onDrawerSlide(sideMenuContainer, start);
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.addUpdateListener(new DrawerSlideAnimatorListener(this));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(300);
            animator.start();
            drawerOpen = value;
        }
    }

    // Light unless module data says TitlebarColorScheme is Dark; a missing scheme counts as light,
    // but missing module data altogether gives false, so white tint is used.
    public boolean isLightTitlebar() {
        boolean light = false;
        HashMap<String, Object> data = ModuleManager.getInstance().getModuleDataFor(this);
        if (data != null) {
            String colorScheme = (String) data.get("TitlebarColorScheme");
            if (colorScheme == null || !colorScheme.equals("Dark"))
                light = true;
        }
        return light;
    }

    // Colours the tab strip and toolbar from the TitlebarBackground drawable or the default
    // titlebar tint, and sets the status bar to that colour scaled by 0.75 where supported. With
    // module data present, it reads the side menu scheme (defaulting to Light), an optional side
    // menu background, selected tab highlight, tab icon tint and tab label mode. It must run
    // before setupTabs and loadSideMenu, which read tabIconTint, tabLabelsAsText and darkScheme.
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);

        Drawable titlebarBackground = getModuleData().drawables.get("TitlebarBackground");
        if (titlebarBackground == null)
            titlebarBackground = new TintedColorDrawable(getResources().getColor(R.color.defaultTitlebarTint));
        titlebarColor = TintedColorDrawable.colorOf(titlebarBackground);
        tabStrip.setBackgroundColor(titlebarColor);
        toolbar.setBackgroundColor(titlebarColor);
        contentContainer.setBackgroundColor(0xFF000000);
        if (ApiLevel.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(titlebarColor, .75f));
        }

        String colorScheme = null;
        String tabLabelType = null;

        HashMap<String, Object> data = ModuleManager.getInstance().getModuleDataFor(this);
        if (data != null) {
            colorScheme = (String) data.get("SideMenuColorScheme");
            tabLabelType = (String) getModuleData().data.get("AndroidTabLabels");
            if (colorScheme == null)
                colorScheme = "Light";

            HashMap<String, Object> colors = (HashMap<String, Object>) data.get("Colors");
            if (colors != null) {

                // An explicit SideMenuBackground wins; otherwise the background follows the
                // scheme.
                String sideMenuBgColor = (String) colors.get("SideMenuBackground");
                if (sideMenuBgColor != null)
                {
                    Drawable menuBgTint = TintedColorDrawable.parseHexDrawable(sideMenuBgColor);
                    sideMenuContainer.setBackgroundDrawable(menuBgTint);
                }
                else if (colorScheme != null)
                {
                    Drawable menuBgTint = TintedColorDrawable.parseHexDrawable(colorScheme.equals("Dark") ? "#000000FF" : "#FFFFFFFF");
                    sideMenuContainer.setBackgroundDrawable(menuBgTint);
                }

                String selectedTabHighlightColor = (String) colors.get("SelectedTabHighlight");
                if (selectedTabHighlightColor != null) {
                    Drawable colorSrc = TintedColorDrawable.parseHexDrawable(selectedTabHighlightColor);
                    tabStrip.setIndicatorColor(TintedColorDrawable.colorOf(colorSrc));
                }

                String tabIconTintColor = (String) colors.get("TabIconTint");
                if (tabIconTintColor != null)
                    tabIconTint = TintedColorDrawable.colorOf(TintedColorDrawable.parseHexDrawable(tabIconTintColor));
            }
        }

        if (tabLabelType != null && tabLabelType.equalsIgnoreCase("Text"))
            tabLabelsAsText = true;

        darkScheme = false;
        if (colorScheme != null && colorScheme.equals("Dark"))
            darkScheme = true;

        // Lookup of the platform action bar title id; the id is 0 when absent and the view may not
        // be found, so both cases are checked.
        int actionbarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionbarTitleId > 0) {
            TextView title = (TextView) findViewById(actionbarTitleId);
            if (title != null)
                title.setTextColor(isLightTitlebar() ? Color.BLACK : Color.WHITE);
        }

        // The divider drawable is chosen by darkScheme and kept one pixel high.
        sideMenuList.setDivider(TintedColorDrawable.parseHexDrawable(
                darkScheme ? "#4f4f4fff" : "#f0f0f0ff"));
        sideMenuList.setDividerHeight(1);
        refreshToolbarTint();
    }

    // Builds the flat row list from SideMenuSections: a non-empty section title becomes a title
    // row, a section whose SpecialItems is Categories records where its rows will go and starts
    // the asynchronous fetch, and other sections add one row per SectionItems entry with module,
    // title, icon and affinity tag. Header modules from SideMenuHeaderViews are then added to the
    // header container. A list with no rows locks the drawer closed and leaves menuAdapter null.
    private void loadSideMenu() {
        List<SideMenuItem> menuItems = new ArrayList<SideMenuItem>();
        List<Object> menuSections = ValueParser.toList(getModuleData().data.get("SideMenuSections"));
        HashMap<String, Object> data = ModuleManager.getInstance().getModuleDataFor(this);

        if (data != null) {
            if (data.containsKey("SideMenuScrollEntireContent"))
                scrollEntireContent = ValueParser.toBoolean(data.get("SideMenuScrollEntireContent"));
        }

        for (Object section : menuSections) {
            Map<String, Object> sectionObj = ValueParser.toMap(section);
            if (sectionObj != null) {
                String title = ValueParser.toStr(sectionObj.get("Title"));
                if (title != null && title.length() > 0)
                    menuItems.add(new SideMenuItem(title));

                if (ValueParser.toStr(sectionObj.get("SpecialItems")) != null && ValueParser.toStr(sectionObj.get("SpecialItems")).equals("Categories")) {
                    specialItemsModule = ValueParser.toInteger(sectionObj.get("SpecialItemsModule"));
                    // Recorded after the section title was added, so category rows land directly
                    // under it; e.g. with three earlier rows plus this title the index is 4.
                    specialItemsIndex = menuItems.size();
                    maxSpecialItems = ValueParser.toInteger(sectionObj.get("MaxNumOfSpecialItems"));
                    if (sectionObj.containsKey("AllSpecialItemsModule")) {
                        allSpecialItemsModule = ValueParser.toInteger(sectionObj.get("AllSpecialItemsModule"));
                        allSpecialItemsTitle = ValueParser.toStr(sectionObj.get("AllSpecialItemsTitle"));
                    }
                    loadCategories();
                } else {
                    List<Object> items = ValueParser.toList(sectionObj.get("SectionItems"));
                    if (items != null) {
                        for (Object item : items) {
                            Map<String, Object> itemObj = ValueParser.toMap(item);
                            if (itemObj != null) {
                                Integer module = ValueParser.toInteger(itemObj.get("Module"));
                                BaseViewController.PageInfo tab = buildTabInfo(itemObj);
                                menuItems.add(new SideMenuItem(module, tab.getName(), tab.getIcon(), tab.getTag()));
                            }
                        }
                    }
                }
            }
        }

        List<Object> views = ValueParser.toList(getModuleData().data.get("SideMenuHeaderViews"));
        if (views != null) {
            for (Object viewObj : views) {
                View view = createHeaderView(ValueParser.toMap(viewObj));
                if (view != null)
                    sideMenuHeaderContainer.addView(view);
            }
        }

        // The header leaves its fixed place in the side menu container and gets list params so the
        // adapter can return it as row 0.
        if (scrollEntireContent) {
            sideMenuContainer.removeView(sideMenuHeaderContainer);
            sideMenuHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (menuItems.size() == 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            menuAdapter = new SideMenuAdapter(this,
                    R.layout.icon_list_item,
                    menuItems
            );
            sideMenuList.setAdapter(menuAdapter);
        }
    }

    // Starts a fresh fetch of categories with ParentId mapped to null and a batch of
    // maxSpecialItems; results come back through onItemsLoaded, which collects them, and
    // onLoadFinished, which inserts them. categoryItems is replaced first so a retry does not keep
    // records from an earlier attempt.
    private void loadCategories() {
        categoryItems = new ArrayList<Object>();
        categoryList = CartManager.getInstance().createFetcher("CategoryList");
        categoryList.listener = this;
        categoryList.batchSize = maxSpecialItems;

        Filter filter = new Filter();
        filter.values.put("ParentId", null);

        if (categoryList instanceof CartFetchCallbacks.DetailCallback)
            ((CartFetchCallbacks.DetailCallback) categoryList).onDetail(filter);
        categoryList.start();
    }

    // Inserts the optional AllSpecialItemsModule row and then one row per Record at consecutive
    // positions from specialItemsIndex. For example with specialItemsIndex 4,
    // allSpecialItemsModule set, loadedAll true and two records collected, the extra row goes to 4
    // and the records to 5 and 6. The extra row is added only when loadedAll is true; entries that
    // are not Records are skipped without taking a position. Category rows use style Store and
    // carry a CategoryFilterAction with the record's Id.
    @Override
    public void onLoadFinished(CartFetcher fetcher, boolean loadedAll) {
        final int startIndex = specialItemsIndex;
        int index = startIndex;
        if (allSpecialItemsModule != 0 && loadedAll) {
            final SideMenuItem item = new SideMenuItem(allSpecialItemsModule, allSpecialItemsTitle, null, null);
            menuAdapter.getItems().add(index++, item);
        }

        for (Object categoryObj : categoryItems) {
            if (categoryObj instanceof Record) {
                final String name = ValueParser.toStr(((Record) categoryObj).values.get("Title"));
                final SideMenuItem item = new SideMenuItem(specialItemsModule, name, null, "Store");
                menuAdapter.getItems().add(index, item);
                String categoryId = ValueParser.toStr(((Record) categoryObj).values.get("Id"));
                item.setViewHolder(new CategoryFilterAction(this, categoryId, item, (Record) categoryObj));
                index++;
            }
        }

        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(CartFetcher fetcher, Throwable error) {
        // Fetch failures surface as an error dialog; the menu keeps the rows it already had.
        AppDialogs.showError(error, null);
    }

    @Override
    public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {
        // Each batch is appended; nothing reaches the menu until onLoadFinished.
        for (Object item : items) {
            categoryItems.add(item);
        }
    }

    // Closes the banner if it is open, then opens the back menu panel when the visualizer is
    // hidden and closes it when the visualizer is shown.
    final void toggleNotification() {
        if (notificationVisible)
            hideNotification();

        if (visualizerVisible)
            backMenu.hide();
        else
            backMenu.show();
    }

    // Builds a header view from a map's Module id through ModuleManager.createView; results that
    // are not Views, and null maps or ids, give null and are skipped by loadSideMenu.
    private View createHeaderView(Map<String, Object> items) {
        View view = null;
        if (items != null) {
            Integer id = ValueParser.toInteger(items.get("Module"));
            if (id != null) {
                Module module = ModuleManager.getInstance().createView(id, this, true, this);
                if (module != null && module instanceof View)
                    view = (View) module;
            }
        }

        return view;
    }

    // Order matters: setupToolbar settles the tint, label mode and scheme that setupTabs and
    // loadSideMenu read. The update receiver is created here; onResume registers it and onPause
    // unregisters it.
    @Override
    public void onModuleLoaded() {
        super.onModuleLoaded();
        setupToolbar();
        setupTabs();
        loadSideMenu();
        updateReceiver = new SideMenuReceiver(this);
    }

    // Binds the views, wires click, drawer and pager listeners and installs the support toolbar
    // before asking ModuleManager to restore the module. backMenu is assigned only when the
    // layout's view is a SliderPanel. The launching intent is handled as a push notification and
    // the stored push is cleared afterwards.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sidemenutabbarcontroller);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sideMenuHeaderContainer = (LinearLayout) findViewById(R.id.sideMenuHeaderContainer);
        sideMenuList = (ListView) findViewById(R.id.sideMenuList);
        sideMenuContainer = (RelativeLayout) findViewById(R.id.sideMenuContainer);

        btnAbout = (ImageView) findViewById(R.id.btnAbout);


        viewPager.setPageMarginDrawable(R.drawable.grey_border_inset_lr);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        // Keeps up to five pages on each side of the current one alive, so tab stacks survive
        // switching between nearby tabs.
        viewPager.setOffscreenPageLimit(5);
        drawerLayout.setDrawerListener(new DrawerOpenedListener(this));

        btnAbout.setOnClickListener(new AboutClickListener(this));


        contentContainer = (TouchBlockingRelativeLayout) findViewById(R.id.contentContainer);

        if (findViewById(R.id.backMenu) instanceof SliderPanel) {
            backMenu = (SliderPanel) findViewById(R.id.backMenu);
            backMenu.setOptionsHandler(this);
            backMenu.setContent(contentContainer);
        }

        btnShowVisualizer = (ImageView) findViewById(R.id.btnShowVisualizer);
        visualizerDrawable = new LevelIndicatorDrawable();
        btnShowVisualizer.setBackgroundDrawable(visualizerDrawable);

        notificationContainer = (RelativeLayout) findViewById(R.id.notificationContainer);
        btnCloseNotification = (ImageView) findViewById(R.id.btnCloseNotification);
        lblNotificationMessage = (TextView) findViewById(R.id.lblNotificationMessage);
        imgNotificationArrow = (ImageView) findViewById(R.id.imgNotificationArrow);
        toolBarClickArea = (LinearLayout) findViewById(R.id.btnToolBarClickArea);

        // The visualizer button and the toolbar click area are active only in restricted mode.
        btnShowVisualizer.setVisibility(ConfigurationManager.getInstance().isRestrictedMode() ?
                View.VISIBLE :
                View.GONE);

        imgNotificationArrow.setImageDrawable(new LevelIndicatorDrawable());
        btnCloseNotification.setOnClickListener(new TabBarActionClickListener(this));

        TabBarToggleClickListener toggleClickListener = new TabBarToggleClickListener(this);

        TabBarCloseClickListener closeClickListener = new TabBarCloseClickListener(this);
        lblNotificationMessage.setOnClickListener(closeClickListener);
        imgNotificationArrow.setOnClickListener(closeClickListener);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        toolBarClickArea.setOnClickListener(ConfigurationManager.getInstance().isRestrictedMode() ?
                toggleClickListener :
                null);

        popupContainer = (FrameLayout) findViewById(R.id.popupContainer);

        addToCartSprite = (AddToCartSprite) findViewById(R.id.addToCartSprite);

        tabStrip.setOnPageChangeListener(this);
        tabStrip.setShouldExpand(true);

        // The toggle's drawing is driven by setDrawerOpen and synced in onPostCreate.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);

        sideMenuList.setOnItemClickListener(new MenuItemClickListener(this));

        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");


        setDrawerOpen(false);

        ModuleManager.getInstance().restoreModule(this);

        DrawerTouchHelper.getInstance().attach(findViewById(R.id.drawerLayout));
        AppDelegate.getInstance().setCurrentActivity(this);
        handlePushIntent(getIntent());
        ((AppDelegate) AppDelegate.getInstance()).setPushNotification(null, null);

        // In test mode the back menu opens once per process: debugMode is set right after so later
        // creations skip it.
        if (ConfigurationManager.getInstance().isTestMode() && !AppDelegate.debugMode) {
            ((MallOptionsMenu) backMenu).expandMenu(0L);
            AppDelegate.debugMode = true;
        }

        // Timestamp read by recordLaunchTimestamp when the activity resumes.
        PreferencesStorage.getInstance().store(System.currentTimeMillis(), "last-opened-timestamp", Long.class, StorageProvider.StorageScope.Shared);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items come from the active stack, so they follow whichever of popup or tab is in
        // front.
        NavigationController nav = (NavigationController) getActiveController();
        if (nav != null) {
            nav.populateMenu(menu);
        }
        return true;
    }

    // In test mode, reopens the back menu when more than 30 minutes (1,800,000 ms) have passed
    // since the stored timestamp, which onCreate, onPause and onDestroy refresh. For example
    // resuming 31 minutes after a pause gives a gap over the limit and opens the menu. The current
    // time is stored either way.
    private void recordLaunchTimestamp() {
        if (ConfigurationManager.getInstance().isTestMode()) {
            long lastLaunchMillis = (Long) PreferencesStorage.getInstance().load("last-opened-timestamp", Long.class, StorageProvider.StorageScope.Shared);
            if (System.currentTimeMillis() - lastLaunchMillis > 30 * 60 * 1000)
                ((MallOptionsMenu) backMenu).expandMenu(0L);
        }
        PreferencesStorage.getInstance().store(System.currentTimeMillis(), "last-opened-timestamp", Long.class, StorageProvider.StorageScope.Shared);
    }

    // Creates one page per Tabs entry whose module resolves, dropping the rest, so StartupTab
    // indexes the filtered list. A missing or out-of-range StartupTab leaves tab 0. Analytics
    // records the startup page's name when at least one tab exists.
    private void setupTabs() {
        ArrayList<Object> items = ValueParser.toList(getModuleData().data.get("Tabs"));

        ArrayList<BaseViewController> pages = new ArrayList<BaseViewController>();
        for (Object item : items) {
            HashMap<String, Object> itemObj = ValueParser.toMap(item);
            BaseViewController page = resolveTabModule(itemObj);
            if (page != null) {
                BaseViewController.PageInfo tab = buildTabInfo(itemObj);
                page.setPageInfo(tab);
                pages.add(page);
            }
        }

        // calculate the proper tab padding
        // the amount of padding will be divided between the left and right sides of the tab title
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        pagerAdapter = new TabPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTabPaddingLeftRight(padding);
        tabStrip.setViewPager(viewPager);

        // reset the page margin
        viewPager.setPageMargin(0);

        startupTab = 0;
        Integer index = ValueParser.toInteger(getModuleData().data.get("StartupTab"));
        if (index == null)
            index = 0;
        if (index >= 0 && index < pagerAdapter.getCount()) {
            startupTab = index;
            viewPager.setCurrentItem(startupTab);
        }

        // track analytics for this module appearance
        if (pages.size() > 0) {
            String tag = pages.get(startupTab).getName();
            AnalyticsDispatcher.getInstance().trackLogin(tag);
        }
    }

    // Slides the tab strip and pager up by the strip height to hide, or places both one strip
    // height up and slides them to 0 to show; tabsHidden makes repeated calls with the same value
    // no-ops.
    public void setTabStripHidden(boolean hide) {
        if (hide && !tabsHidden) {
            tabsHidden = true;
            tabStrip.animate().translationY(tabStrip.getMeasuredHeight() * -1).setDuration(300).setListener(new ViewHideAnimatorListener(this));
            viewPager.animate().translationY(tabStrip.getMeasuredHeight() * -1).setDuration(300).setListener(new ResetTranslationAnimatorListener(this));

        } else if (!hide && tabsHidden) {
            tabsHidden = false;
            tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setTranslationY(tabStrip.getMeasuredHeight() * -1);
            tabStrip.animate().translationY(0).setDuration(300).setListener(null);
            viewPager.setTranslationY(tabStrip.getMeasuredHeight() * -1);
            viewPager.animate().setDuration(300).translationY(0).setListener(null);
        }
    }

    // Ignores null and the title already shown. Any running title animation is cancelled and alpha
    // reset so the fade starts from full; title and visualizer button fade out over 150ms and
    // TitleFadeAnimatorListener receives the new title.
    public void changeTitle(String title) {
        if (title != null && !title.equals(toolbarTitle.getText().toString())) {
            toolbarTitle.animate().cancel();
            toolbarTitle.setAlpha(1);
            btnShowVisualizer.animate().alpha(0).setDuration(150);
            toolbarTitle.animate().setDuration(150).alpha(0).setListener(new TitleFadeAnimatorListener(this, title));
        }
    }


    // Any connection other than None retries the category fetch if one ran and produced nothing,
    // then broadcasts NetworkAvailable to modules.
    @Override
    public void addNetworkStateListener(NetworkConnectionReceiver.ConnectionType networkStatus) {
        super.addNetworkStateListener(networkStatus);
        if (networkStatus != NetworkConnectionReceiver.ConnectionType.None) {
            if (categoryItems != null && categoryItems.size() == 0)
                loadCategories();
            ModuleManager.getInstance().notifyListeners("NetworkAvailable", null, this);
        }
    }

    // tab is the tab's NavigationController; a controller that is not a tab is logged and ignored,
    // and the pager moves only if the index differs.
    @Override
    public void switchToTab(Object tab, boolean animated) {
        int index = pagerAdapter.getItemPosition(tab);
        if (index < 0) {
            Log.e("storefront", "Tries to switch to existing tab but did not find it using getItemPosition");
        } else {
            if (viewPager.getCurrentItem() != index)
                viewPager.setCurrentItem(index, animated);
        }
    }

    // Setting the flag on the pager stops it from intercepting its children's touches, so a page
    // keeps horizontal gestures instead of the pager swiping; AllowPagerTouch clears it.
    @Override
    public void sendMessage(String message, Object data, Module sender) {
        if (message.equals("StopPagerTouch"))
            viewPager.requestDisallowInterceptTouchEvent(true);
        else if (message.equals("AllowPagerTouch"))
            viewPager.requestDisallowInterceptTouchEvent(false);
    }

    public void setLastTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    // Runs the add-to-cart sprite from startView and hands the completion action to it.
    public void runAddToCart(View startView, Runnable completedAction) {
        addToCartSprite.flyTo(startView, completedAction);
    }

    // Routes a newly shown page. A page that already has a navigationController (isNewPage is then
    // true) stays in that stack; otherwise it is pushed onto nav. If the stack is a tab, the pager
    // switches to it and the popup is hidden; any other stack is shown in the popup. With no stack
    // at all the page gets its own controller, is marked modal and is shown in the popup.
    @Override
    public void onPageAttached(BaseViewController page, NavigationController nav, boolean animated) {
        drawerLayout.closeDrawers();

        boolean isNewPage = false;
        if (page.navigationController != null) {
            nav = page.navigationController;
            isNewPage = true;
        }

        if (nav != null) {
            if (!isNewPage)
                nav.push(page, nav.getTopViewController(), animated);

            int tabIndex = pagerAdapter.getItemPosition(nav);
            if (tabIndex >= 0) {
                switchToTab(nav, animated);
                hidePopup(true);
            } else {
                showController(nav);
            }
        } else {
            NavigationController container = createControllerFor(page);
            page.navigationCallback.setModal(true);
            showController(container);
        }
    }

    private long lastTimestamp = 0;

    @Override
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    @Override
    public boolean isInteractionEnabled() {

        // Interaction is off only when test mode and the visualizer are both on; every other case
        // defers to the superclass.
        return !ConfigurationManager.getInstance().isTestMode() || !visualizerVisible ? super.isInteractionEnabled() : false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // Unless default back behaviour is requested, an open drawer closes first, then the stack pops
    // or the popup hides, and only when neither applies does the activity's default back run.
    @Override
    public void onBackPressed() {
        if (usesDefaultBackBehavior())
            super.onBackPressed();
        else {
            if (drawerLayout.isDrawerOpen(sideMenuContainer)) {
                drawerLayout.closeDrawers();
            } else if (!handleBackPress(true)) {
                super.onBackPressed();
            }
        }
    }

    // Detaching the adapter lets the pager destroy each instantiated tab through destroyItem
    // before the activity goes away.
    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            pagerAdapter = null;
        }
        if (backMenu != null) {
            backMenu.close();
        }
        PreferencesStorage.getInstance().store(System.currentTimeMillis(), "last-opened-timestamp", Long.class, StorageProvider.StorageScope.Shared);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the visualizer is shown the menu key does not touch the drawer.
        if (visualizerVisible)
            return super.onKeyUp(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(sideMenuContainer)) {
                    drawerLayout.closeDrawers();
                } else {
                    // The drawer opens only if the menu has rows; menuAdapter is null when the
                    // config gave none.
                    if (menuAdapter != null && menuAdapter.getCount() > 0)
                        drawerLayout.openDrawer(sideMenuContainer);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button first acts as back; only at a tab root with no popup does it toggle the
        // drawer instead. The keyboard is hidden in both cases.
        if (item.getItemId() == android.R.id.home) {
            if (!handleBackPress(true)) {
                if (drawerLayout.isDrawerOpen(sideMenuContainer)) {
                    drawerLayout.closeDrawers();
                } else {
                    if (menuAdapter != null && menuAdapter.getCount() > 0)
                        drawerLayout.openDrawer(sideMenuContainer);
                }
            }
            BaseViewController.hideKeyboard(viewPager);
        }
        return super.onOptionsItemSelected(item);
    }

    // Stores the timestamp that recordLaunchTimestamp compares against, tells the current tab's
    // controller it disappeared and unregisters the update receiver registered in onResume.
    @Override
    protected void onPause() {
        PreferencesStorage.getInstance().store(System.currentTimeMillis(), "last-opened-timestamp", Long.class, StorageProvider.StorageScope.Shared);
        NavigationController current = currentController.get();
        if (current != null) {
            current.handleDisappear();
        }

        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle with the drawer after the activity's state has been restored.
        drawerToggle.syncState();
    }

    // recordLaunchTimestamp reads the time stored at the last pause and then stores the current
    // time. With a popup shown, only its top page logs appearance; otherwise the current tab gets
    // an appear call with no previous page. The update receiver listens for
    // required_update_detected until onPause.
    @Override
    protected void onResume() {
        recordLaunchTimestamp();
        super.onResume();
        if (popupShown && popupContainer.getChildCount() > 0) {
            NavigationController current = (NavigationController) popupContainer.getChildAt(0);
            if (current.getTopViewController() != null)
                current.getTopViewController().logAppearance();
        } else {
            NavigationController current = currentController.get();
            if (current != null)
                current.handleAppear((BaseViewController) null);
        }

        refreshToolbarTint();

        IntentFilter filter = new IntentFilter();
        filter.addAction("required_update_detected");
        registerReceiver(updateReceiver, filter);
    }

    public void handlePushIntent(Intent intent) {
        Log.i("SideMenuController", "Processing push notification intent: " + intent);
        // The intent is processed in a runnable passed to runOnUiThread, which runs it at once
        // when already on the UI thread.
        runOnUiThread(new PushNotificationRunnable(this, intent));
    }

    /**
     * Returns true if moved the toolbar to the new position
     */
    public boolean scrollToolbar(float newMargin) {
        // Adds the step to the top margin and clamps it between -h and 0, where h is the toolbar
        // height; the result is false when clamping was needed. For example with h 112, margin -50
        // and a step of -30 the margin becomes -80 and true is returned; a step of -100 would give
        // -150, clamped to -112, and false.
        boolean result = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        params.topMargin += newMargin;

        if (newMargin != 0)
            lastScrollDelta = newMargin;

        if (params.topMargin > 0) {
            result = false;
            params.topMargin = 0;
        } else {
            result = true;
        }

        int h = toolbar.getMeasuredHeight();
        if (params.topMargin < -h) {
            result = false;
            params.topMargin = -h;
        }

        toolbar.setLayoutParams(params);

        return result;
    }

    // Acts only when the toolbar is partly hidden. It animates to fully shown when the last step
    // was positive and fully hidden otherwise, then clears lastScrollDelta; returns whether an
    // animation started.
    public boolean snapToolbar() {
        boolean result = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        if (params.topMargin != 0 && params.topMargin != -toolbar.getMeasuredHeight()) {
            result = true;
            MarginAnimation animation = new MarginAnimation(toolbar, lastScrollDelta > 0 ? 0 : -toolbar.getMeasuredHeight(), 0);
            animation.setDuration(300);
            toolbar.startAnimation(animation);
            lastScrollDelta = 0;
        }

        return result;
    }

    // Sets the margin to one pixel short of fully hidden and a positive last step, so snapToolbar
    // sees a partial position and animates it fully shown; at exactly -h snapToolbar would do
    // nothing. For example with h 112 the margin becomes -111.
    public void resetToolbar() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        if (params.topMargin != 0) {
            params.topMargin = -toolbar.getMeasuredHeight() + 1;
            toolbar.setLayoutParams(params);
            lastScrollDelta = 1;
            snapToolbar();
        }
    }

    // Called by the back menu panel when its option is chosen. Turns on visualizer mode once: the
    // level animator runs 0 to 10000, the full drawable level range, over 500ms through
    // AnimationLevelListener, the drawer locks closed, the status bar takes the visualizer colour,
    // and a top page that is a Module receives HideEvent.
    @Override
    public void onOptionSelected() {

        if (!visualizerVisible) {

            visualizerVisible = true;
            ValueAnimator animator = ValueAnimator.ofInt(0, 10000);

            animator.setDuration(500);
            animator.addUpdateListener(new AnimationLevelListener(this));
            animator.start();

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (ApiLevel.supportsStatusBarColor()) {
                getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(getResources().getColor(R.color.visualizer_primary_bg_color), .75f));
            }

            if (getActiveController() instanceof NavigationController) {
                NavigationController navCtrl = (NavigationController) getActiveController();
                if (navCtrl.getTopViewController() instanceof Module) {
                    Module topCtrl = (Module) navCtrl.getTopViewController();
                    ModuleManager.getInstance().notifyListener("HideEvent", null, this, topCtrl);
                }
            }
        }

    }

    // Reverses visualizer mode: the level runs back from 10000 to 0, the drawer is unlocked, the
    // status bar returns to the titlebar colour and a top page that is a Module receives
    // DisplayEvent.
    @Override
    public void onOptionDismissed() {
        if (visualizerVisible) {
            visualizerVisible = false;
            ValueAnimator animator = ValueAnimator.ofInt(10000, 0);

            animator.setDuration(500);
            animator.addUpdateListener(new SideMenuLevelUpdateListener(this));
            animator.start();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            if (ApiLevel.supportsStatusBarColor())
                getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(titlebarColor, .75f));


            if (getActiveController() instanceof NavigationController) {
                NavigationController navCtrl = (NavigationController) getActiveController();
                if (navCtrl.getTopViewController() instanceof Module) {
                    Module topCtrl = (Module) navCtrl.getTopViewController();
                    ModuleManager.getInstance().notifyListener("DisplayEvent", null, this, topCtrl);
                }
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isVisualizerVisible() {
        return visualizerVisible;
    }

}
