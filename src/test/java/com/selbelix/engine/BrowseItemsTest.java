/*
 * Checks item-list paging against the requests the server records. The All products list first
 * asks for page 1 at 25 per page. Scrolling to the last row asks for page 2, and a further scroll
 * asks for nothing more. pagesAsked keeps the GetItemList requests made after a given index and
 * cuts out their Paging part. scrollToEnd selects the adapter's last position and settles.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Browsing items page after page: each page asks for the next number at the page size, until TotalPages. */
public class BrowseItemsTest extends AppTest {

	/** The paging part of each item list request sent since the given count of requests. */
	static List<String> pagesAsked(StandInServer server, int since) throws Exception {
		List<String> out = new ArrayList<>();
		List<String> all = server.requests();
		for (String r : all.subList(since, all.size()))
			if (r.contains("X-OPERATION=GetItemList")) {
				// Decoded first so the brackets read as plain text. The query must hold both
				// Paging[ and &app-instance-id, or substring throws on index -1.
				String q = URLDecoder.decode(r, "UTF-8");
				out.add(q.substring(q.indexOf("Paging["), q.indexOf("&app-instance-id")));
			}
		return out;
	}

	static void scrollToEnd(ListView list) throws Exception {
		// Selecting the adapter's last position is what scrolls the list far enough to ask for the
		// next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		CatalogScreens.settle();
	}

	@Test
	public void allProductsLoadPageAfterPageUntilTheLast() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = CatalogScreens.launch();
		// Requests before this index belong to the launch and are left out of pagesAsked.
		int since = server.requests().size();
		CatalogScreens.tapMenu(root, "All products");
		ListView list = (ListView) CatalogScreens.top(root).view;
		assertTrue(waitFor(() -> CatalogScreens.texts(list).contains("Classic Tee")));
		assertEquals(List.of("Paging[ElementsPerPage]=25&Paging[PageNumber]=1"), pagesAsked(server, since));
		assertFalse(CatalogScreens.texts(list).contains("Postcard Set"));

		scrollToEnd(list);
		assertTrue(waitFor(() -> CatalogScreens.texts(list).contains("Postcard Set")));
		// A second scroll after page 2 arrives. The request list still ends at page 2 and the
		// adapter stops at 26 rows, so no page 3 is asked.
		scrollToEnd(list);
		assertEquals(List.of("Paging[ElementsPerPage]=25&Paging[PageNumber]=1", "Paging[ElementsPerPage]=25&Paging[PageNumber]=2"),
				pagesAsked(server, since));
		assertEquals(26, list.getAdapter().getCount());
	}
}
