/*
 * Builds a swipeable tab screen from the module's "Tabs" configuration. setUp creates each
 * submodule and wraps the leading ones in NavigationController2 roots with action bar tabs. When
 * there are more than five entries, it gathers those from the fifth on into a More tab. The pager
 * adapter serves the tabModules list, so pager page i and action bar tab i are the same module.
 * Tab taps move the pager through onTabSelected, and swipes move the tab through onPageSelected.
 * Back and Home first pop the current tab's navigator, then fall back to the superclass or the
 * visualizer menu.
 */
package com.selbelix.engine.modules.root;

import android.support.v7.app.ActionBar;
import android.support.v4.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.selbelix.engine.BaseFragment;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.controllers.MoreTabsController;
import com.selbelix.engine.controllers.NavigationController2;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements a TabBar controller
 * with page swiping
 */
public class FragmentTabBarController extends RootModule implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    /**
     * Created at the end of setUp; stays null, like viewPager, when "Tabs" is missing or empty.
     */
    private FragmentTabPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Pager pages in tab order: one NavigationController2 per normal tab, then the More navigator
     * last. Null until setUp finds tabs, which the adapter treats as zero pages.
     */
    private ArrayList<BaseFragment> tabModules;
    /**
     * Only created when more than five tabs are configured; it then holds the entries from list
     * index 4 on, each tagged with its module.
     */
    private ArrayList<IconListAdapter.IconListItem> overflowTabs;
    /**
     * True only in the debug configuration; lets Home open the visualizer menu when there is
     * nothing to pop.
     */
    private boolean menuEnabled;

    /**
     * Maps a fragment to its tab position. A fragment with a navigator is looked up by that
     * navigator, so a screen pushed inside a tab resolves to the tab's root. Gives -1 when no tab
     * matches.
     */
    private int indexOfModule(BaseFragment m) {
        if (m.navigator != null) {
            m = m.navigator;
        }

        for (int i = 0; i < tabModules.size(); i++) {
            if (tabModules.get(i).equals(m)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Pops the top fragment of the current tab. Gives false when there is no active page, when the
     * page is not a NavigationController2, or when popFragment pops nothing, so callers can fall
     * back.
     */
    private boolean handleBackPress() {
        BaseFragment m = (BaseFragment)getActiveModule();
        if (m != null && m instanceof NavigationController2) {
            return ((NavigationController2)m).popFragment(true);
        }

        return false;
    }

    /**
     * Show page identified by index, and set tab selection respectively
     */
    @Override
    public void onPageSelected(int index) {
        // Keeps the action bar tab in step with a swiped page. logAppearance runs on every
        // selection, including the startup tab chosen in setUp.
        getSupportActionBar().setSelectedNavigationItem(index);

        // Reads the adapter's list rather than the pager; an out-of-range index gives null and is
        // skipped.
        BaseFragment fragment = (BaseFragment) adapter.getItem(index);
        if(fragment != null) {
            fragment.logAppearance();
        }
    }

    //
    // PUBLIC API
    //
    @Override
    public void activateModule(Object m, boolean animated) {
        // Only switches for a module that belongs to a tab and is not already shown, so
        // re-activating the current tab fires no page change.
        int index = indexOfModule((BaseFragment)m);
        if (index != -1 && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, animated);
        }
    }

    @Override
    public void setUp() {
        //
        // apply bg if any
        //
        Boolean bPattern = ValueParser.toBoolean(getModuleData().data.get("AndroidTitlebarPattern"));
        // Pattern defaults to on when ValueParser gives null for AndroidTitlebarPattern.
        if (bPattern == null) {
            bPattern = true; // default
        }

        Drawable bg = getModuleData().drawables.get("TitlebarBackground");
        // Without a configured background, the default titlebar tint color resource is used.
        if (bg == null) {
            bg = new TintedColorDrawable(getResources().getColor(R.color.defaultTitlebarTint));
        }

        applyTitlebarBackground(bg, bPattern);        

        //
        // Extract inner modules
        //
        ArrayList<Object> l = ValueParser.toList(getModuleData().data.get("Tabs"));
        // With no tabs nothing below runs, leaving adapter, viewPager and tabModules null, and
        // getActiveModule then returns null.
        if (l == null || l.size() == 0) {
            return;
        }

        menuEnabled = ConfigurationManager.getInstance().isDebug();

        //
        // setup modules
        //
        tabModules = new ArrayList<BaseFragment>();

        // With seven entries, positions 0 to 3 become tabs and 4 to 6 go into More, giving five
        // tabs; with exactly five entries, all five become tabs.
        if (l.size() > 5) { // 4 tabs + more button
            overflowTabs = new ArrayList<IconListAdapter.IconListItem>();
        }

        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setHomeButtonEnabled(true);

        String label;
        // k is the raw list position, not the number of tabs made. Entries skipped below still use
        // a slot, so with eight entries and an invalid one at 1, only three normal tabs appear
        // before More.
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
            // Only BaseFragment modules can be tab pages; anything else is skipped.
            if (submodule == null || !(submodule instanceof BaseFragment)) {
                continue;
            }
            BaseFragment bvc = (BaseFragment)submodule;

            String tabIconName = ValueParser.toStr(item.get("Icon"));
            String imgName = null;
            Bitmap tabIconBmp = null;
            if (tabIconName != null) {
                // Icons are looked up only as the "@2x.png" file for the configured name; this
                // class tries no other file name.
                imgName = String.format(Locale.US, "%s@2x.png", tabIconName);
            }
            tabIconBmp = ConfigurationManager.getInstance().loadBitmap(imgName, DensityUtils.getDefaultDimension());

            BitmapDrawable tabIcon = null;
            if (tabIconBmp != null) {
                tabIcon = new BitmapDrawable(getResources(), tabIconBmp);
            }

            label = ValueParser.toStr(item.get("Title"));

            // Overflow entries get no navigator and no action bar tab; MoreTabsController receives
            // them as list items.
            if (overflowTabs != null && k >= 4) {
                //
                // Add to more
                //
                if (tabIcon != null) {
                    // The More list uses a semi-opaque black tint, while tab icons below use
                    // semi-opaque white.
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
                NavigationController2 root = new NavigationController2();
                // The screen name is the one-based list position, e.g. "1" for k = 0.
                root.setScreenName(Integer.valueOf(k + 1).toString()); // tab number

                root.setRootFragment(bvc);

                //
                // Add icons
                //
                if (tabIcon != null && label != null) {
                    // Two leading spaces separate the icon from the text when both are shown.
                    label = "  " + label;
                }

                ActionBar.Tab t = bar.newTab().setTabListener(this);
                if (label != null) {
                    t.setText(label);
                }
                if (tabIcon != null) {
                    tabIcon.setColorFilter(0xccffffff, PorterDuff.Mode.SRC_IN);
                    t.setIcon(tabIcon);
                }

                bar.addTab(t);

                // Added in the same order as bar.addTab, which keeps pager index and tab index
                // equal.
                tabModules.add(root);
            }
        }

        if (overflowTabs != null && overflowTabs.size() > 0) {
            // The More tab is the last page and tab. Its screen name is fixed at "5", the position
            // it has when all four leading entries became tabs.
            BaseFragment bvc = new MoreTabsController();
            ((MoreTabsController)bvc).setTabs(overflowTabs);
            bvc.setScreenName(getResources().getString(R.string.more));

            // create navigator
            NavigationController2 root2 = new NavigationController2();
            root2.setScreenName(Integer.valueOf(5).toString()); // tab number
            root2.setRootFragment(bvc);

            //Add icons
            String label2 = getResources().getString(R.string.more);
            Drawable icon2 = getResources().getDrawable(R.drawable.more_tab_icon);
            icon2.setColorFilter(0xccffffff, PorterDuff.Mode.SRC_IN);

            ActionBar.Tab bt2 = bar.newTab().setTabListener(this);
            bt2.setText(label2);
            bt2.setIcon(icon2);
            bar.addTab(bt2);

            tabModules.add(root2);
        }

        //
        // Prepare layout
        //
        adapter = new FragmentTabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            // At most five pages exist (four tabs plus More, or up to five plain tabs), so a limit
            // of five keeps every tab's page alive while swiping.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setOnPageChangeListener(this);

            viewPager.setPageMarginDrawable(R.drawable.grey_border_inset_lr);
            viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));

            // Load start tab
            Integer st = ValueParser.toInteger(getModuleData().data.get("StartupTab"));
            if (st == null) {
                st = 0;
            }

            // An out-of-range StartupTab is ignored, leaving the pager on its current page.
            if (st >= 0 && st < adapter.getCount()) {
                // setCurrentItem reports a selection only when the page changes. So when the start
                // tab is already current, onPageSelected is called directly to sync the tab bar.
                boolean notified = viewPager.getCurrentItem() != st;
                viewPager.setCurrentItem(st);
                if (!notified) {
                    onPageSelected(st);
                }
            }
        }
    }

    @Override
    public Object getActiveModule() {
        // Gives null until setUp() has created viewPager and adapter.
        if (viewPager == null) {
            return null;
        }
        int k = viewPager.getCurrentItem();
        // Gives the tab's NavigationController2 root, not the fragment showing inside it.
        return (BaseFragment)adapter.getItem(k);
    }

    @Override
    public void onBackPressed() {
        // Back pops inside the current tab first; only at a tab's root does the superclass handle
        // it.
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUp() looks up R.id.viewPager in this layout, so the content view must be set before
        // it runs.
        setContentView(R.layout.tabbarcontroller);

        ModuleManager.getInstance().restoreModule(this);
    }

    //
    // Tab implementation
    //
	@Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions equal page positions, so the tab index selects the page directly.
        if (viewPager != null) {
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

    @Override public boolean onCreateOptionsMenu (Menu menu) {
        // menu is always shown
        return true;
    }

    // callbacks that do nothing
    @Override public void onPageScrollStateChanged(int state) {
    }
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    //
    // Pager adapter implementation
    // 
	private class FragmentTabPagerAdapter extends FragmentPagerAdapter {
	    public FragmentTabPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
        public int getCount() {
	        // tabModules is null until setUp finds tabs, which gives an empty pager.
	        if (tabModules != null) {
	            return tabModules.size();
	        }
	        return 0;
	    }

	    @Override
        public Fragment getItem(int i) {
	    	// Out-of-range indexes give null instead of throwing, which onPageSelected relies on.
	    	if (tabModules != null && i >= 0 && i < tabModules.size()) {
	    		return tabModules.get(i);
	    	}
	        return null;
	    }
	}
}
