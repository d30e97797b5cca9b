/*
 * Builds a swipeable tab screen from the module's "Tabs" configuration, using views as pages.
 * setUp creates each BaseViewController submodule and adds action bar tabs for the leading ones.
 * When there are more than five entries, those from the fifth on go into a More tab.
 * TabPagerAdapter wraps each page's controller in a new NavigationController when the pager
 * instantiates it, and finds tabs by that navigator. Tab taps move the pager and swipes move the
 * tab, with suppressTabSelect stopping the echo. currentController tracks the visible navigator,
 * so page changes, onPause and onResume send it disappear and appear calls.
 */
package com.selbelix.engine.modules.root;

import android.support.v7.app.ActionBar;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.controllers.MoreTabsController2;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.controllers.VisualizerMenuDialog;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.IconListAdapter;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.RootModule;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements a TabBar controller,
 * with page swiping
 */
public class TabBarController extends RootModule implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    /**
     * The pager owns the pages. This only tracks the navigator that receives appear and disappear
     * calls. setUp() sets it to an empty reference, because onPageSelected, onPause and onResume
     * call get() without a null check.
     */
    private WeakReference<NavigationController> currentController;
    /**
     * Null until setUp finds tabs, and again after onDestroy; getActiveModule checks for both.
     */
    private TabPagerAdapter adapter;
    /**
     * Page shown first. instantiateItem reads it to seed currentController when no page selection
     * has set one yet.
     */
    private int startupIndex;
    private ViewPager viewPager;
    /**
     * True only in the debug configuration; lets Home open the visualizer menu when there is
     * nothing to pop.
     */
    private boolean menuEnabled;
    /**
     * Set while onPageSelected updates the action bar, so the resulting onTabSelected does not
     * call setCurrentItem back into the pager.
     */
    private boolean suppressTabSelect = false;

    /**
     * Pops one level in the active tab's navigator. Gives false when there is no active navigator
     * or when pop reports nothing popped.
     */
    private boolean handleBackPress() {
        boolean res = false;
        NavigationController root = (NavigationController)getActiveModule();
        if (root != null) {
            res = root.pop(true);
        }

        return res;
    }

    /**
     * Tapping the tab that is already selected returns its navigator to the root screen.
     */
    private void reselectCurrent() {
        NavigationController root = (NavigationController)getActiveModule();
        if (root != null) {
            root.popToRoot(true);
        }
    }

    /**
     * Returns the tab showing the given controller
     * @param controller - Controller
     * @return the tab, or null if there is none
     */
    public ActionBar.Tab tabForController(NavigationController controller) {
        // Uses the pager position as the tab index, since pages and tabs are added in the same
        // order. A controller not among the pages gives POSITION_NONE, which is negative, so null
        // is returned.
        ActionBar.Tab rt = null;

        if (controller != null) {
            int pos = adapter.getItemPosition(controller);
            if (pos >= 0) {
                ActionBar bar = getSupportActionBar();
                if (pos < bar.getTabCount()) {
                    rt = bar.getTabAt(pos);
                }
            }
        }

        return rt;
    }

    //
    // PUBLIC MODULE API
    //
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Show page identified by index, and set tab selection respectively
     */
    @Override
    public void onPageSelected(int index) {
        // The old navigator gets handleDisappear before the new one becomes current and gets
        // handleAppear, and the keyboard is hidden between the two.
        suppressTabSelect = true;

        // update navigation controller visibility if changed
        NavigationController oldRoot = currentController.get();
        if(oldRoot != null) {
            oldRoot.handleDisappear();
        }

        // controllerAt gives null when the page's controller has no navigator. currentController
        // then holds null, and later appear and disappear calls are skipped.
        NavigationController root = adapter.controllerAt(index);
        currentController = new WeakReference<NavigationController>(root);

        BaseViewController.hideKeyboard(viewPager);
        if (root != null) {
            root.handleAppear(null);
        }

        // The tab is changed only when it differs, as after a swipe; after a tap it is already
        // selected.
        if (getSupportActionBar().getSelectedNavigationIndex() != index) {

            try {
                getSupportActionBar().setSelectedNavigationItem(index);
            } catch (Exception e) {
                // ignored
            }
        }

        suppressTabSelect = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageAttached(BaseViewController visibleModule, NavigationController root, boolean animated) {
        // Picks the navigator for a newly shown controller: its own navigator if it has one,
        // otherwise the given root, otherwise the active tab's navigator. That tab is then
        // selected.
        boolean associated = false;
        if (visibleModule.navigationController != null) {
            // already has a navigator
            associated = true;
            root = visibleModule.navigationController;
        }

        if (root == null) {
            //
            // We must associate with current
            //
            root = (NavigationController)getActiveModule();
        }

        // Ensure selected
        activateModule(root, animated);
        // Only a controller without a navigator is pushed, so one already inside a navigator is
        // not pushed twice.
        if (!associated) {
            //
            //  Associate navigator with tab
            //
            root.push(visibleModule, null, animated);
        }
    }

    /**
     * Sets tab label suffix for the given controller
     * @param controller - Controller
     * @param suffix - suffix (null to remove)
     */
    public void tabLabelSuffix(NavigationController controller, String suffix) {
        // Text from the last '(' onward counts as the old suffix. "Inbox(3)" with suffix "5"
        // becomes "Inbox(5)", and with null it becomes "Inbox". A title with its own '(' is cut
        // there too.
        ActionBar.Tab t = tabForController(controller);
        if (t != null && t.getText() != null) {
            String title = t.getText().toString();
            int pos = title.lastIndexOf('(');
            if (pos != -1) {
                title = title.substring(0, pos);
            }
            if (suffix != null) {
                title = String.format("%s(%s)", title, suffix);
            }

            t.setText(title);
        }
    }

    /**
     * Set tab icon tint for the given controller
     * @param controller - Controller
     * @param selected - True if selected
     */
    public void applyTabTint(NavigationController controller, boolean selected) {
        ActionBar.Tab t = tabForController(controller);
        if (t != null) {
            // Selected tabs get the XOR-flipped tint from tintIcon.
            tintIcon(t.getIcon(), selected);
            // reapply text highlight color
            t.setText(t.getText());
        }
    }

    @Override
    public void activateModule(Object m, boolean animated) {
        // m must be a page's NavigationController, matched by identity. Anything else, such as a
        // plain BaseViewController, is not found and is only logged.
        int pos = adapter.getItemPosition(m);
        if (pos < 0) {
            Log.e("selbelix", "Tries to switch to existing tab but did not find it using getItemPosition");
            return;
        }
        // Skips the switch when that page is already shown, so no page change fires.
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos, animated);
        }
    }

    void tintIcon(Drawable icon, boolean selected) {
        // Unselected icons use TabIconTint (default 0xccffffff). Selected icons XOR the low 16
        // bits, flipping the green and blue channels, so 0xccffffff becomes 0xccff0000.
        int tint = getModuleData().getColor2("TabIconTint", 0xccffffff);

        if (icon != null) {
            if (!selected) {
                icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            } else {
                icon.setColorFilter(tint ^ 0xffff, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void setUp() {
        // Done before the early return below, so onPause and onResume work even when no tabs are
        // configured.
        currentController = new WeakReference<NavigationController>(null);

        //
        // apply bg if any
        //
        Boolean bPattern = ValueParser.toBoolean(getModuleData().data.get("AndroidTitlebarPattern"));
        if (bPattern == null) {
            bPattern = true; // default
        }

        Drawable bg = getModuleData().drawables.get("TitlebarBackground");
        if (bg == null) {
            bg = new TintedColorDrawable(getResources().getColor(R.color.defaultTitlebarTint));
        }

        applyTitlebarBackground(bg, bPattern);

        //
        // Extract inner modules
        //
        ArrayList<Object> l = ValueParser.toList(getModuleData().data.get("Tabs"));
        // With no tabs nothing below runs; adapter and viewPager stay null, and getActiveModule
        // returns null.
        if (l == null || l.size() == 0) {
            return;
        }

        menuEnabled = ConfigurationManager.getInstance().isDebug();

        //
        // setup modules
        //
        ArrayList<BaseViewController> cntrls = new ArrayList<BaseViewController>();

        ArrayList<IconListAdapter.IconListItem> overflowTabs = null;
        // With seven entries, positions 0 to 3 become tabs and 4 to 6 go into More, giving five
        // tabs; with exactly five entries, all five become tabs.
        if (l.size() > 5) { // 4 tabs + more button
            overflowTabs = new ArrayList<IconListAdapter.IconListItem>();
        }

        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setHomeButtonEnabled(true);

        // Set tab background
        Drawable stackedBg = getResources().getDrawable(R.drawable.abs__ab_stacked_solid_light_holo);
        // The stacked tab strip background gets a contrast filter based on TabBackground, which
        // defaults to opaque black.
        TintedColorDrawable.applyContrastFilter(stackedBg, getModuleData().getColor2("TabBackground", 0xff000000));
        bar.setStackedBackgroundDrawable(stackedBg);

        //
        // Tabs show properties
        //
        String sVal = ValueParser.toStr(getModuleData().data.get("AndroidTabLabels"));

        boolean showIcon = true;
        boolean showTitle = true;

        // Only the exact strings "Icon" and "Text" drop the title or the icon.
        if (sVal != null) { // both if invalid
            if (sVal.equals("Icon")) {
                showTitle = false;
            }
            if (sVal.equals("Text")) {
                showIcon = false;
            }
        }

        //
        // Add tabs
        //
        Bitmap tabIconBmp = null;
        String label;
        // k is the raw list position, so entries skipped below still use a slot, which affects the
        // k >= 4 overflow test.
        for (int k = 0; k < l.size(); k++) {
            HashMap<String, Object> item = ValueParser.toMap(l.get(k));
            if (item == null) {
                continue;
            }

            Integer m = ValueParser.toInteger(item.get("Module"));
            if (m == null) {
                continue;
            }

            Module submodule = ModuleManager.getInstance().createModule(m, this);
            // Only BaseViewController modules can be pages; anything else is skipped.
            if (submodule == null || !(submodule instanceof BaseViewController)) {
                continue;
            }
            BaseViewController bvc = (BaseViewController)submodule;

            String tabIconName = ValueParser.toStr(item.get("Icon"));
            String imgName = null;
            if (tabIconName != null) {
                imgName = String.format(Locale.US, "%s@2x.png", tabIconName);
            }
            tabIconBmp = imgName != null ? ConfigurationManager.getInstance().loadBitmap(imgName, DensityUtils.getDefaultDimension()) : null;
            if (tabIconBmp == null && tabIconName != null) {
                // fall back to the non-2x image
                imgName = String.format(Locale.US, "%s.png", tabIconName);
                tabIconBmp = ConfigurationManager.getInstance().loadBitmap(imgName, DensityUtils.getDefaultDimension());
            }

            BitmapDrawable tabIcon = null;
            if (tabIconBmp != null) {
                tabIcon = new BitmapDrawable(getResources(), tabIconBmp);
            }

            label = ValueParser.toStr(item.get("Title"));

            // Overflow entries keep their icon and label whatever AndroidTabLabels says.
            if (overflowTabs != null && k >= 4) {
                //
                // Add to more
                //
                if (tabIcon != null) {
                    tabIcon.setColorFilter(0xcc000000, PorterDuff.Mode.SRC_IN);
                }

                IconListAdapter.IconListItem it = new IconListAdapter.IconListItem();
                it.icon = tabIcon;
                it.label = label;
                it.tag = bvc;

                overflowTabs.add(it);

            } else {
                //
                // Normal module (navigation controller wrapped)
                //

                CharSequence title = null;
                String description = null;

                // In icon-only mode the label still reaches the tab as its content description.
                if (showTitle) {
                    title = label;
                } else {
                    // no text on tab, label only as description
                    description = label;
                }

                if (!showIcon) {
                    // no icon on tab.
                    tabIcon = null;
                }

                //
                // Add icons
                //
                if (tabIcon != null && title != null) {
                    title = "  " + title; // space between icon and text
                }

                ActionBar.Tab t = bar.newTab().setTabListener(this);
                if (title != null) {
                    t.setText(title);
                }
                if (description != null) {
                    t.setContentDescription(description);
                }
                if (tabIcon != null) {
                    tintIcon(tabIcon, false); // unselected tint
                    t.setIcon(tabIcon);
                }

                bar.addTab(t);

                // cntrls keeps the same order as bar.addTab, so pager position equals tab
                // position.
                cntrls.add(bvc);
            }
        }

        if (overflowTabs != null && overflowTabs.size() > 0) {
            // The More tab follows the same icon and text choices as the normal tabs and is always
            // added as the last page.
            MoreTabsController2 bvc = new MoreTabsController2();
            bvc.setItems(overflowTabs);
            bvc.setName(getResources().getString(R.string.more));

            //Add icons
            String label2 = getResources().getString(R.string.more);
            Drawable icon2 = getResources().getDrawable(R.drawable.more_tab_icon);
            
            if (icon2 != null) {
            	tintIcon(icon2, false);
            }

            String title2 = null;
            String description2 = null;

            if (showTitle) {
                title2 = label2;
            } else {
                // no text on tab, label only as description
                description2 = label2;
            }
            if (!showIcon) {
                // no icon on tab.
                icon2 = null;
            }

            ActionBar.Tab bt2 = bar.newTab().setTabListener(this);
            if (title2 != null) {
                bt2.setText(title2);
            }
            if (description2 != null) {
                bt2.setContentDescription(description2);
            }
            if (icon2 != null) {
                bt2.setIcon(icon2);
            }
            bar.addTab(bt2);

            cntrls.add(bvc);
        }

        //
        // Prepare layout
        //
        adapter = new TabPagerAdapter(this, cntrls);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            // At most five pages exist (four tabs plus More, or up to five plain tabs), so a limit
            // of five keeps every page alive.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setOnPageChangeListener(this);

            viewPager.setPageMarginDrawable(R.drawable.grey_border_inset_lr);
            viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));

            // Load start tab
            startupIndex = 0;
            Integer st = ValueParser.toInteger(getModuleData().data.get("StartupTab"));
            if (st == null) {
                st = 0;
            }

            // startupIndex is set before the pager moves, so instantiateItem can seed
            // currentController for that page. An out-of-range value leaves it at 0.
            if (st >= 0 && st < adapter.getCount()) {
                startupIndex = st;
                viewPager.setCurrentItem(startupIndex);
            }
        }
    }

    @Override
    public Object getActiveModule() {
        // Gives the current page's navigator, or null before setUp, after onDestroy, or when no
        // tabs exist.
        if (viewPager == null || adapter == null) {
            return null;
        }
        int pos = viewPager.getCurrentItem();
        return adapter.controllerAt(pos);
    }

    @Override
    public void onBackPressed() {
        // When shouldBypassBackHandling reports true, the superclass handles back without any pop
        // in the tab.
        if (shouldBypassBackHandling()) {
            super.onBackPressed();
            return;
        }

        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A finishing instance skips theme, layout and module restore.
        if (!isFinishing()) {
            HashMap<String, Object> md = ModuleManager.getInstance().getModuleDataFor(this);

            String colorScheme = null;
            String titlebarScheme = null;
            if (md != null) {
                titlebarScheme = (String)md.get("TitlebarColorScheme");
                colorScheme = (String)md.get("ColorScheme");
            }

            // Each flag stays true unless its key is exactly "Dark", and each of the four flag
            // combinations selects one theme. setTheme runs before setContentView, so the layout
            // is inflated with that theme.
            boolean dark = true;
            if (titlebarScheme != null) {
                dark = !titlebarScheme.equals("Dark");
            }

            boolean light = true;
            if (colorScheme != null) {
                light = !colorScheme.equals("Dark");
            }

            if (dark && light) {
                setTheme(R.style.Selbelix_Holo_Theme_Light_DarkActionBar);

            } else if (dark && !light) {
                setTheme(R.style.Selbelix_Holo_Theme_Light_DarkActionBar_LightTabs);

            } else if (!dark && !light) {
                setTheme(R.style.Selbelix_Holo_Theme_Light);

            } else if (!dark && light) {
                setTheme(R.style.Selbelix_Holo_Theme_Light_DarkTabs);
            }

            setContentView(R.layout.tabbarcontroller);

            ModuleManager.getInstance().restoreModule(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // The active tab's navigator fills the options menu, so the menu items follow the visible
        // tab.
        NavigationController root = (NavigationController)getActiveModule();
        if (root != null) {
            root.populateMenu(menu);
        }

        // menu is always shown
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter makes the pager call destroyItem for its live pages, which
        // destroys their navigators.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            adapter = null;
        }

        super.onDestroy();
    }

    //
    // Tab implementation
    //
	@Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Reselecting a tab pops its navigator to the root.
        reselectCurrent();
    }

	@Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Ignored while onPageSelected is syncing the tab bar, which avoids a second
        // setCurrentItem.
        if (viewPager != null && !suppressTabSelect) {
            viewPager.setCurrentItem(tab.getPosition());
        }
	}

	@Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

    //
    // Home pops the current tab, or shows the visualizer menu when enabled
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The visualizer menu opens only when nothing was popped and debug mode enabled the
            // menu; Home counts as handled either way.
            if (!handleBackPress() && menuEnabled) {
                new VisualizerMenuDialog(AppDelegate.getInstance().getCurrentActivity()).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with onResume: the visible navigator is told it disappears while paused and
        // appears again on resume.
        NavigationController root = currentController.get();
        if(root != null) {
            // notify that we're disappearing
            root.handleDisappear();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // notify that we're appearing again
        NavigationController root = currentController.get();
        if (root != null) {
            root.handleAppear(null);
        }
    }

    //
    // Pager adapter implementation
    //
	private class TabPagerAdapter extends PagerAdapter {
	    /**
	     * Page root controllers in tab order; the adapter creates a navigator around each one.
	     */
	    private ArrayList<BaseViewController> items;
	    private Context context;

	    public TabPagerAdapter(Context context, ArrayList<BaseViewController> items) {
	        this.context = context;
	        this.items = items;
	    }

	    /**
	     * Reads the navigationController field of the page's root controller, so it reflects
	     * whatever that field holds at call time. Out-of-range indexes give null.
	     */
	    public NavigationController controllerAt(int index) {
			if (index >= 0 && index < getCount()) {
				return items.get(index).navigationController;
			}

			return null;
	    }
	    
	    @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the NavigationController returned by instantiateItem. It is destroyed
			// before its view is removed from the container.
			NavigationController navigationController = (NavigationController)object;
			navigationController.destroy();
			container.removeView(navigationController);
		}

	    @Override
        public int getCount() {
	        return items != null ? items.size() : 0;
	    }

	    @Override
		public int getItemPosition(Object object) {
			// Matches by identity against each page's navigator; POSITION_NONE is returned when
			// none matches.
			for (int i = 0; i < getCount(); i++) {
				if (isViewFromObject(controllerAt(i), object)) {
					return i;
				}
			}
			
			return POSITION_NONE;
		}

	    @Override
		public Object instantiateItem(ViewGroup container, int position) {
	    	// Each instantiation makes a new navigator around the page's controller and adds it as
	    	// the page view. The navigator also serves as the page key.
	    	NavigationController controller = new NavigationController(context);
	    	controller.initialize(items.get(position), getLayoutInflater());
	    	container.addView(controller);
	    	
	    	// Seeds currentController for the startup page when no page selection has set it yet,
	    	// so onPause and onResume still reach the first page shown.
	    	if(currentController.get() == null && startupIndex == position) {
	    		currentController = new WeakReference<NavigationController>(controller);
	    	}
	    	
	    	return controller;
		}

		@Override
        public boolean isViewFromObject(View view, Object object) {
        	// The page object and the page view are the same NavigationController, so identity
        	// decides.
        	if(view == object) {
        		return true;
        	}
        	return false;
        }
	}
}
