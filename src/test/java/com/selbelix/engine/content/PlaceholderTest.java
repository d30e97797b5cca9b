/*
 * Checks that the Info menu entry opens UnimplementedDemoActivity and that its page shows the
 * coming-soon text.
 */
package com.selbelix.engine.content;

import static org.junit.Assert.assertTrue;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.modules.activity.UnimplementedDemoActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

public class PlaceholderTest extends AppTest {

	@Test
	public void placeholderPageShows() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Info");
		assertTrue(CatalogScreens.top(root) instanceof UnimplementedDemoActivity);
		// contains on the gathered list needs an exact match with one of the page's strings.
		assertTrue(CatalogScreens.texts(CatalogScreens.top(root).view).contains("This page is coming soon."));
	}
}
