/*
 * Tests the tab-bar roots that AppLauncher.rootIntent starts directly. With six configured modules
 * the action-bar root shows four tabs plus More, and More lists the remaining two. The fragment
 * root keeps no tabs for the bundled pages. start() builds the activity and idles the main looper;
 * tabs() reads the tab labels in order.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.selbelix.engine.controllers.MoreTabsController2;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.modules.root.FragmentTabBarController;
import com.selbelix.engine.modules.root.TabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class TabRootTest extends AppTest {

	/** Starts the tab-bar root as the start command does: its own activity, named by its module id. */
	static TabBarController start() {
		TabBarController root = Robolectric.buildActivity(TabBarController.class, AppLauncher.rootIntent(TabBarController.class)).setup().get();
		// Tab setup work posted during setup has to run before the tabs are read.
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	static List<String> tabs(ActionBar bar) {
		List<String> texts = new ArrayList<String>();
		// String.valueOf turns a tab with no text into "null" instead of throwing.
		for (int i = 0; i < bar.getTabCount(); i++)
			texts.add(String.valueOf(bar.getTabAt(i).getText()));
		return texts;
	}

	@Test
	public void sixTabsShowFourAndMoreListingTheRest() {
		TabBarController root = start();
		ActionBar bar = root.getSupportActionBar();
		assertEquals("[Home, Deals, News, Help, More]", tabs(bar).toString());
		assertEquals("Home", bar.getTitle());

		// Index 4 is More; selecting it runs through the looper before the active module is read.
		bar.getTabAt(4).select();
		shadowOf(Looper.getMainLooper()).idle();
		// After the selection, the active module is a navigation controller with the More list on
		// top of it.
		NavigationController more = (NavigationController) root.getActiveModule();
		assertTrue(more.getTopViewController() instanceof MoreTabsController2);
		assertEquals("More", bar.getTitle());
		// The list is found in the top view controller's own view by R.id.listView.
		ListView list = (ListView) more.getTopViewController().view.findViewById(R.id.listView);
		assertEquals("[Region, About]", ScreenTexts.of(list).toString());
	}

	@Test
	public void theFragmentRootTakesOnlyFragmentPages() {
		// the app's page modules are view controllers, not fragments: the fragment root keeps none
		FragmentTabBarController root = Robolectric.buildActivity(FragmentTabBarController.class,
				AppLauncher.rootIntent(FragmentTabBarController.class)).setup().get();
		assertNotNull(root.getSupportActionBar());
		// No tabs show on the fragment root.
		assertEquals(0, root.getSupportActionBar().getTabCount());
	}
}
