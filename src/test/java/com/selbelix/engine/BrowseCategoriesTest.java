/*
 * Walks the catalog screens of the launched app. It covers the Shop tab's top categories, a
 * category's sub-categories and then its items, plus the side menu's category rows and its All
 * categories row. tapRow finds a ListView child by its text and clicks it, then settles the
 * screens so CatalogScreens.top returns the page that was pushed.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.selbelix.engine.modules.activity.BasicCategoryListActivity;
import com.selbelix.engine.modules.activity.BasicItemListActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.util.List;

/** Browsing categories: the Shop tab's list, sub-categories by parent, and the side menu's live category rows. */
public class BrowseCategoriesTest extends AppTest {

	static List<String> texts(BaseViewController page) {
		return CatalogScreens.texts(page.view);
	}

	/** Taps the list row showing this text. */
	static void tapRow(BaseViewController page, String text) throws Exception {
		ListView list = (ListView) page.view;
		// The rows fill in only after the server answers, so this waits for the text first and
		// uses the text as the failure message.
		assertTrue(text, waitFor(() -> texts(page).contains(text)));
		// Only attached children are searched, so the row must be on screen. The adapter position
		// is the child index plus getFirstVisiblePosition; for example, child 1 with first visible
		// 3 clicks position 4.
		for (int i = 0; i < list.getChildCount(); i++)
			if (CatalogScreens.texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				CatalogScreens.settle();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void shopTabListsTopCategoriesThenSubCategoriesThenItems() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		BaseViewController shop = CatalogScreens.top(root);
		assertTrue(shop instanceof BasicCategoryListActivity);
		assertTrue(waitFor(() -> texts(shop).contains("Gifts")));
		// The whole list is compared only after its last row, Gifts, appears, and it must match
		// the server's order.
		assertEquals(List.of("Clothing", "Home & Kitchen", "Stationery", "Gifts"), texts(shop));

		tapRow(shop, "Clothing");
		BaseViewController sub = CatalogScreens.top(root);
		assertTrue(waitFor(() -> texts(sub).contains("Caps")));
		assertEquals(List.of("T-Shirts", "Hoodies", "Caps"), texts(sub));
		// The sub-category page takes the tapped category's title as its name.
		assertEquals("Clothing", sub.getName());

		tapRow(sub, "Caps");
		BaseViewController items = CatalogScreens.top(root);
		assertTrue(items instanceof BasicItemListActivity);
		assertTrue(waitFor(() -> texts(items).contains("Bucket Hat")));
		assertEquals(List.of("Baseball Cap", "16.00 €", "Beanie", "14.50 €", "Bucket Hat", "21.00 €"), texts(items));
	}

	@Test
	public void sideMenuCategoryRowsOpenTheirProducts() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		ListView menu = (ListView) root.findViewById(com.wix.touch.standalone.app.R.id.sideMenuList);
		// three rows (MaxNumOfSpecialItems) and, as more exist, the "all" row
		assertTrue(waitFor(() -> CatalogScreens.row(menu, "All categories") >= 0));
		// Clothing sits at +1 and Stationery at +3 after All categories. So the three category
		// rows follow the Shop list's order, which leaves Gifts, fourth there, without a row.
		int all = CatalogScreens.row(menu, "All categories");
		assertEquals(all + 1, CatalogScreens.row(menu, "Clothing"));
		assertEquals(all + 3, CatalogScreens.row(menu, "Stationery"));
		assertEquals(-1, CatalogScreens.row(menu, "Gifts"));

		CatalogScreens.tapMenu(root, "Stationery");
		BaseViewController page = CatalogScreens.top(root);
		assertEquals("Stationery", page.getName());
		assertTrue(waitFor(() -> texts(page).contains("Fountain Pen")));
		// The page is limited to Stationery's products, so Enamel Mug must not appear.
		assertFalse(texts(page).contains("Enamel Mug"));

		CatalogScreens.tapMenu(root, "All categories");
		// All categories opens the full category list, recognised by its last row, Gifts.
		assertTrue(waitFor(() -> texts(CatalogScreens.top(root)).contains("Gifts")));
	}
}
