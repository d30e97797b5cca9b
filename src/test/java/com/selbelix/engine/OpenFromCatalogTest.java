/*
 * Drives the catalog screens end to end. Each test launches the app with CatalogScreens, opens a
 * menu entry, taps a cell in a category grid, quilt mosaic or parallax list, and checks which
 * controller is now on top and what it shows. The server returned by server() records requests, so
 * tests that open an item page confirm the load by finding a decoded GetSingleItem request with
 * the expected Id. The last test stops the server to exercise the load-failure path.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewParent;

import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.activity.BasicItemActivity;
import com.selbelix.engine.modules.activity.VerticalContainerActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.CategoryParallaxView;
import com.selbelix.engine.modules.view.QuiltView;

import com.wix.touch.standalone.app.R;

import org.junit.Test;

import java.net.URLDecoder;

import standin.StandInServer;

/** Tapping a category opens its items; tapping an item opens the item page with that item. */
public class OpenFromCatalogTest extends AppTest {

	/** Taps the cell (the nearest enclosing module view) that shows this text. */
	static void tapCell(View page, String text) throws Exception {
		// Content loads asynchronously, so this waits for the text to appear; if it never shows,
		// the text itself becomes the failure message.
		assertTrue(text, waitFor(() -> CatalogScreens.withText(page, text) != null));
		View v = CatalogScreens.withText(page, text);
		// Climbs parents from the label to the first view that is a Module, which is the cell that
		// handles the click. The loop relies on such an ancestor existing.
		while (!(v instanceof Module)) {
			ViewParent p = v.getParent();
			v = (View) p;
		}
		v.performClick();
		// Lets the pushed page finish its transition before the caller reads the top controller.
		CatalogScreens.settle();
	}

	/**
	 * Returns true when any recorded request, URL-decoded as UTF-8, contains part. Decoding first
	 * lets callers write brackets and ampersands in plain form.
	 */
	static boolean asked(StandInServer server, String part) {
		for (String r : server.requests())
			if (URLDecoder.decode(r, java.nio.charset.StandardCharsets.UTF_8).contains(part))
				return true;
		return false;
	}

	@Test
	public void categoryGridOpensItsItemsAndAnItemOpensTheItemPage() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Category grid");
		tapCell(CatalogScreens.top(root).view, "Gifts");
		BaseViewController items = CatalogScreens.top(root);
		// The items page is named after the category and lists Tote Bag but not Classic Tee, which
		// shows it is filtered to the category rather than showing the whole catalog.
		assertTrue(items instanceof VerticalContainerActivity);
		assertEquals("Gifts", items.getName());
		assertTrue(waitFor(() -> CatalogScreens.texts(items.view).contains("Tote Bag")));
		assertTrue(!CatalogScreens.texts(items.view).contains("Classic Tee"));

		tapCell(items.view, "Tote Bag");
		BaseViewController page = CatalogScreens.top(root);
		assertTrue(page instanceof BasicItemActivity);
		// The trailing & keeps Id=i603 from also matching a longer id that starts the same way.
		assertTrue(waitFor(() -> asked(server, "X-OPERATION=GetSingleItem&Id=i603&")));
	}

	@Test
	public void mosaicCellsOpenTheirCategoryAndProduct() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.withText(root.getWindow().getDecorView(), "Home").performClick();
		QuiltView quilt = CatalogScreens.find(CatalogScreens.top(root).view, QuiltView.class);
		assertTrue(waitFor(() -> CatalogScreens.texts(quilt).contains("Home & Kitchen")));

		// a category cell's info button: its products
		View cell = CatalogScreens.withText(quilt, "Home & Kitchen");
		// Climbs to the quilt's direct child, which is the whole cell, so the info-button lookup
		// below stays inside this one cell.
		while (cell.getParent() != quilt)
			cell = (View) cell.getParent();
		cell.findViewById(R.id.btnInfoButton).performClick();
		CatalogScreens.settle();
		BaseViewController items = CatalogScreens.top(root);
		assertEquals("Home & Kitchen", items.getName());
		assertTrue(waitFor(() -> CatalogScreens.texts(items.view).contains("Enamel Mug")));
		assertTrue(!CatalogScreens.texts(items.view).contains("Classic Tee"));

		// a product cell's info button (the two layouts' six product cells hold the catalog's first six): its item page
		root.onBackPressed();
		CatalogScreens.settle();
		View product = null;
		// Takes the first shown child that has an info button, no text and a loaded image.
		// Category cells carry a text label, so this is a product cell. The product == null
		// condition stops the loop at the first match.
		for (int i = 0; i < quilt.getChildCount() && product == null; i++) {
			View c = quilt.getChildAt(i);
			if (c.isShown() && c.findViewById(R.id.btnInfoButton) != null && CatalogScreens.texts(c).isEmpty()
					&& ((android.widget.ImageView) c.findViewById(R.id.imgQuiltImage)).getDrawable() != null)
				product = c;
		}
		product.findViewById(R.id.btnInfoButton).performClick();
		CatalogScreens.settle();
		assertTrue(CatalogScreens.top(root) instanceof BasicItemActivity);
		// Any id from i101 to i106 is accepted, because the test does not fix which of the six
		// product cells is found first.
		assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.matches(".*GetSingleItem&Id=i10[1-6]&.*"))));
	}

	@Test
	public void parallaxRowOpensItsItems() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Collections");
		CategoryParallaxView parallax = CatalogScreens.find(CatalogScreens.top(root).view, CategoryParallaxView.class);
		assertTrue(waitFor(() -> CatalogScreens.withText(parallax, "Stationery") != null));
		View row = CatalogScreens.withText(parallax, "Stationery");
		while (row.getParent() != parallax)
			row = (View) row.getParent();
		row.performClick();
		BaseViewController items = CatalogScreens.top(root);
		assertEquals("Stationery", items.getName());
		assertTrue(waitFor(() -> CatalogScreens.texts(items.view).contains("Fountain Pen")));
	}

	@Test
	public void parallaxWhoseLoadFailsShowsTheErrorAndDropsItsIndicator() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		// With the server stopped, loading the Collections page fails.
		server().stop();
		try {
			CatalogScreens.tapMenu(root, "Collections");
			NavigationController navigation = CatalogScreens.top(root).navigationController;
			assertTrue(waitFor(() -> Shop.dialog() != null));
			// Besides the error dialog, the overlay indicator must be removed from the navigation
			// controller.
			assertTrue(waitFor(() -> OverlayActivityIndicator.findIndicator(navigation) == null));
		} finally {
			// This is in finally, so server() runs again even when an assertion fails.
			server();
		}
	}
}
