/*
 * Keeps the navigation stack and the title bar in step. A push shows the new page's name as the
 * title, Back pops to the previous page and restores its title, and reselecting a tab pops to that
 * tab's root. The first test uses a TabBarController from TabRootTest.start and its More tab; the
 * second uses the side-menu root and a toolbar menu item. Main-looper tasks are run after each
 * step, so pushes and title changes have happened before anything is asserted.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.controllers.SelectFieldController;
import com.selbelix.engine.helpers.SelectField;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.root.TabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;

import java.time.Duration;

public class PageStackTest extends AppTest {

	/**
	 * Runs every task queued on Robolectric's main looper, so posted pushes, pops and title
	 * updates take effect before the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds the row by the position of its text among all texts in the list. This assumes each row
	 * yields exactly one text and that the row is laid out, because getChildAt only reaches views
	 * currently on screen.
	 */
	private static void tapRow(NavigationController nav, String text) {
		ListView list = (ListView) nav.getTopViewController().view.findViewById(R.id.listView);
		int i = ScreenTexts.of(list).indexOf(text);
		list.performItemClick(list.getChildAt(i), i, i);
		idle();
	}

	@Test
	public void pushPopAndPopToRootKeepTheTitleBarInStep() {
		TabBarController root = TabRootTest.start();
		ActionBar bar = root.getSupportActionBar();
		// Tab 4 is the More tab, whose root is a list page.
		bar.getTabAt(4).select();
		idle();
		NavigationController more = (NavigationController) root.getActiveModule();
		BaseViewController list = more.getTopViewController();

		tapRow(more, "About");                                   // push
		assertEquals("About", more.getTopViewController().getName());
		assertEquals("About", bar.getTitle());

		// Back is sent as a key-up event through the activity, which pops the top page.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));   // pop
		idle();
		assertEquals(list, more.getTopViewController());
		assertEquals("More", bar.getTitle());

		tapRow(more, "Region");                                  // push, then a page pushes a page
		SelectField country = Shop.find(more.getTopViewController().view, SelectField.class, null);
		assertNotNull(country);
		country.performClick();
		idle();
		assertEquals(SelectFieldController.class, more.getTopViewController().getClass());
		assertEquals("Country", bar.getTitle());

		// Reselecting drops both Region and the Country picker pushed on top of it.
		bar.getTabAt(4).select();                                // reselecting the tab pops to its root
		idle();
		assertEquals(list, more.getTopViewController());
		assertEquals("More", bar.getTitle());
	}

	static String title(SideMenuTabBarController root) {
		// The title fades over, so one second of looper time passes first; reading earlier would
		// return the old title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the title fades over
		return ((TextView) root.findViewById(R.id.toolbarTitle)).getText().toString();
	}

	@Test
	public void aTitleBarButtonPushesItsPageAndBackPopsIt() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Region");
		BaseViewController region = CatalogScreens.top(root);
		assertEquals("Region", title(root));

		Menu bar = root.getToolbar().getMenu();
		MenuItem help = null;
		// Looks up the menu item by its title; if two items share a title, the last one is used.
		for (int i = 0; i < bar.size(); i++)
			if ("Help".equals(String.valueOf(bar.getItem(i).getTitle())))
				help = bar.getItem(i);
		assertNotNull(help);
		bar.performIdentifierAction(help.getItemId(), 0);
		CatalogScreens.settle();
		assertEquals("Help", CatalogScreens.top(root).getName());
		// The same navigation controller means Help was pushed onto Region's stack, not opened in
		// a new one.
		assertEquals(region.navigationController, CatalogScreens.top(root).navigationController);
		assertEquals("Help", title(root));

		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(region, CatalogScreens.top(root));
		assertEquals("Region", title(root));
	}
}
