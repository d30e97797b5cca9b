/*
 * Tests CartManager's list fetchers without the screens. A fetcher is created by name and given
 * its filters through the callback interface of that fetcher type. It is then run with a Run
 * listener, and the decoded query the server received is compared. run sets the listener, starts
 * the fetcher and waits until onLoadFinished or onError fires. A later start on the same fetcher
 * asks for the next page, and reset goes back to page 1.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.cart.CartException;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Product;

import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The list fetchers' rules: filter and paging queries, page-by-page loading, record parsing, error replies. */
public class CatalogRulesTest extends AppTest {

	/** Collects one run of a fetcher. */
	static class Run implements CartFetcherListener {
		/**
		 * Records from every onItemsLoaded call of the run, in arrival order.
		 */
		final List<Object> records = new ArrayList<>();
		/**
		 * Null until onLoadFinished. The flag it then holds is read as whether more pages remain,
		 * e.g. true on pages 1 and 2 of 3.
		 */
		Boolean more;
		/**
		 * Set by onError. run stops waiting when either this or more is set.
		 */
		Throwable error;

		@Override
		public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {
			records.addAll(items);
		}

		@Override
		public void onError(CartFetcher fetcher, Throwable ex) {
			error = ex;
		}

		@Override
		public void onLoadFinished(CartFetcher fetcher, boolean loaded) {
			more = loaded;
		}
	}

	static Run run(CartFetcher fetcher) throws Exception {
		Run run = new Run();
		fetcher.listener = run;
		fetcher.start();
		assertTrue(waitFor(() -> run.more != null || run.error != null));
		return run;
	}

	static String lastQuery(StandInServer server) {
		// the store's last request; images and analytics may come in after it
		List<String> all = server.requests();
		String last = "";
		// Only requests with X-OPERATION count, and the last one wins. If none is found, last
		// stays empty and the substring below throws.
		for (String request : all)
			if (request.contains("X-OPERATION"))
				last = URLDecoder.decode(request, StandardCharsets.UTF_8);
		// Cut from X-OPERATION to &app-instance-id, so only the operation, paging and filters are
		// compared.
		return last.substring(last.indexOf("X-OPERATION"), last.indexOf("&app-instance-id"));
	}

	static Filter filter(Object... kv) {
		HashMap<String, Object> values = new HashMap<>();
		// Arguments alternate key and value; an odd count throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			values.put((String) kv[i], kv[i + 1]);
		return new Filter(values);
	}

	@Test
	public void aCategoryIsPagedAtTheBatchSizeUntilTotalPages() throws Exception {
		// The app is launched first; its non-null result then yields the server, so the server is
		// fetched after the app is up.
		StandInServer server = CatalogScreens.launch() != null ? server() : null;
		CartFetcher fetcher = CartManager.getInstance().createFetcher("ItemList");
		// batchSize becomes ElementsPerPage. Five tees at two per page make three pages, so more
		// is expected on pages 1 and 2 only.
		fetcher.batchSize = 2;
		((CartFetchCallbacks.ItemCallback) fetcher).onItem(filter("CategoryId", "c11"));
		List<String> titles = new ArrayList<>();
		for (int page = 1; page <= 3; page++) {
			Run run = run(fetcher);
			assertEquals("X-OPERATION=GetItemList&Paging[ElementsPerPage]=2&Paging[PageNumber]=" + page
					+ "&Filter[Field]=CategoryId&Filter[Relation]=Equal&Filter[Value]=c11", lastQuery(server));
			assertEquals(page < 3, run.more);
			for (Object o : run.records)
				titles.add((String) ((Product) o).values.get("Title"));
		}
		assertEquals(List.of("Classic Tee", "Striped Tee", "Pocket Tee", "Long Sleeve Tee", "Graphic Tee"), titles);

		// repeated siblings become a list, nested elements maps
		fetcher.reset();
		Run first = run(fetcher);
		assertTrue(lastQuery(server).contains("Paging[PageNumber]=1&"));
		// Repeated ImageUrl elements come back as a list in their order, while the single Price
		// stays a string.
		Map<String, Object> tee = ((Product) first.records.get(0)).values;
		assertEquals(List.of("http://127.0.0.1:8089/images/tee-classic.png", "http://127.0.0.1:8089/images/tee-classic-back.png"), tee.get("ImageUrl"));
		assertEquals("19.90", tee.get("Price"));
	}

	@Test
	public void listQueriesCarryTheirFilters() throws Exception {
		StandInServer server = CatalogScreens.launch() != null ? server() : null;
		CartFetcher categories = CartManager.getInstance().createFetcher("CategoryList");
		((CartFetchCallbacks.DetailCallback) categories).onDetail(filter("ParentId", "c1"));
		// A parent id filter is sent with relation Equal. The sub-categories come back as
		// CartImage records.
		Run subs = run(categories);
		assertEquals("X-OPERATION=GetCategoryList&Paging[ElementsPerPage]=25&Paging[PageNumber]=1"
				+ "&Filter[Field]=ParentId&Filter[Relation]=Equal&Filter[Value]=c1", lastQuery(server));
		assertEquals(3, subs.records.size());
		assertTrue(subs.records.get(0) instanceof CartImage);

		// Title is filtered with Contains and CategoryId with Equal. Each filter becomes its own
		// Field, Relation and Value triple, in the order given.
		CartFetcher items = CartManager.getInstance().createFetcher("ItemList");
		((CartFetchCallbacks.ItemCallback) items).onItem(filter("Title", "s&t", "CategoryId", "c11"));
		run(items);
		assertEquals("X-OPERATION=GetItemList&Paging[ElementsPerPage]=25&Paging[PageNumber]=1"
				+ "&Filter[Field]=Title&Filter[Relation]=Contains&Filter[Value]=s&t"
				+ "&Filter[Field]=CategoryId&Filter[Relation]=Equal&Filter[Value]=c11", lastQuery(server));

		// ver2: indexed groups, a filter without a relation skipped without leaving a gap
		CartFetcher ver2 = CartManager.getInstance().createFetcher("ItemList_ver2");
		// Each filter is a Field, Relation and Value map. The second has an empty relation and is
		// left out, so the Price filter takes index 1, not 2.
		ArrayList<Filter> filters = new ArrayList<>();
		filters.add(filter("Field", "CategoryId", "Relation", "Equal", "Value", "c2"));
		filters.add(filter("Field", "Title", "Relation", "", "Value", "x"));
		filters.add(filter("Field", "Price", "Relation", "InRange", "Value", "12.00,16.00"));
		((CartFetchCallbacks.DetailsCallback) ver2).onDetails(filters);
		Run mugs = run(ver2);
		assertEquals("X-OPERATION=GetItemList&Paging[ElementsPerPage]=25&Paging[PageNumber]=1"
				+ "&Filter[0][Field]=CategoryId&Filter[0][Relation]=Equal&Filter[0][Value]=c2"
				+ "&Filter[1][Field]=Price&Filter[1][Relation]=InRange&Filter[1][Value]=12.00,16.00", lastQuery(server));
		assertEquals(2, mugs.records.size());
	}

	@Test
	public void anErrorReplyReportsTheServersMessage() throws Exception {
		CatalogScreens.launch();
		CartFetcher ver2 = CartManager.getInstance().createFetcher("ItemList_ver2");
		ArrayList<Filter> filters = new ArrayList<>();
		// The server rejects the relation Around. Its message reaches onError as a CartException,
		// and no records are delivered.
		filters.add(filter("Field", "Price", "Relation", "Around", "Value", "10"));
		((CartFetchCallbacks.DetailsCallback) ver2).onDetails(filters);
		Run run = run(ver2);
		assertTrue(run.error instanceof CartException);
		assertEquals("Unknown filter relation Around", run.error.getMessage());
		assertFalse(run.records.size() > 0);
	}
}
