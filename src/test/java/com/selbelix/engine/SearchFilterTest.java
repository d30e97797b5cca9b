/*
 * Checks that title search and the filter bar produce GetItemList requests with the right Filter
 * parameters, and that the grid then shows only matching items. Each step waits for the grid's
 * texts to change, then compares the paging and filter part of the last item-list request. A lone
 * filter is sent without an index; several are sent as Filter[0], Filter[1] and so on, ordered
 * title, price, availability. The price slider is driven with raw touch events positioned using
 * its private padding.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.selbelix.engine.helpers.RangeSeekBar;
import com.selbelix.engine.helpers.ValuePickerView;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.ItemGridView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

import standin.StandInServer;

/** Title search and the filter bar build the right filters and show the matching items. */
public class SearchFilterTest extends AppTest {

	/**
	 * Keeps the last GetItemList request, URL-decoded, and returns the part from &Paging up to
	 * &app-instance-id. It expects at least one such request.
	 */
	static String lastItemQuery(StandInServer server) throws Exception {
		String last = null;
		for (String r : server.requests())
			if (r.contains("X-OPERATION=GetItemList"))
				last = URLDecoder.decode(r, "UTF-8");
		return last.substring(last.indexOf("&Paging"), last.indexOf("&app-instance-id"));
	}

	static List<String> titles(View grid) {
		return CatalogScreens.texts(grid);
	}

	@Test
	public void titleSearchInTheItemListShowsMatchingItems() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Search");
		BaseViewController page = CatalogScreens.top(root);
		SearchView search = (SearchView) page.navigationCallback.getCustomView();
		search.setQuery("mug", true);
		assertTrue(waitFor(() -> CatalogScreens.texts(page.view).contains("Personal Mug")));
		// The page's texts alternate between titles and prices.
		assertEquals(List.of("Enamel Mug", "12.00 €", "Personal Mug", "15.00 €"), CatalogScreens.texts(page.view));
		assertEquals("&Paging[ElementsPerPage]=25&Paging[PageNumber]=1&Filter[Field]=Title&Filter[Relation]=Contains&Filter[Value]=mug",
				lastItemQuery(server));
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp")
	public void searchBarAndFilterBarNarrowTheGrid() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Products");
		View page = CatalogScreens.top(root).view;
		ItemGridView grid = CatalogScreens.find(page, ItemGridView.class);
		assertTrue(waitFor(() -> titles(grid).contains("Classic Tee")));

		// search bar: "tee" and Enter
		EditText box = CatalogScreens.find(page, EditText.class);
		// The spaces around "tee" are trimmed, as the expected filter value shows.
		box.setText(" tee ");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(waitFor(() -> !titles(grid).contains("Enamel Mug") && titles(grid).contains("Graphic Tee")));
		assertEquals(5, titles(grid).stream().filter(t -> t.endsWith("Tee")).count());

		// filter bar: Stock "In stock"
		CatalogScreens.withText(page, "Stock").performClick();
		ValuePickerView picker = CatalogScreens.find(page, ValuePickerView.class);
		assertTrue(waitFor(() -> CatalogScreens.texts(picker).contains("In stock")));
		// The picker's first option is "In stock".
		picker.performItemClick(picker.getChildAt(0), 0, 0);
		assertTrue(waitFor(() -> !titles(grid).contains("Graphic Tee") && titles(grid).contains("Classic Tee")));
		// The price filter is sent even before the slider is touched, covering its full range of
		// 0.00 to 60.00.
		assertEquals("&Paging[ElementsPerPage]=26&Paging[PageNumber]=1&Filter[0][Field]=Title&Filter[0][Relation]=Contains&Filter[0][Value]=tee"
				+ "&Filter[1][Field]=Price&Filter[1][Relation]=InRange&Filter[1][Value]=0.00,60.00"
				+ "&Filter[2][Field]=Available&Filter[2][Relation]=Equal&Filter[2][Value]=true", lastItemQuery(server));

		// filter bar: Price up to 21 (the upper thumb dragged)
		CatalogScreens.withText(page, "Price").performClick();
		RangeSeekBar slider = CatalogScreens.find(page, RangeSeekBar.class);
		assertTrue(waitFor(() -> slider.isShown() && slider.getWidth() > 0));
		// Reads the private padding by reflection. The track runs from pad to pad + w and covers
		// prices 0 to 60, so pad + w * 21 / 60 is price 21.
		Field f = RangeSeekBar.class.getDeclaredField("padding");
		f.setAccessible(true);
		float pad = f.getFloat(slider), w = slider.getWidth() - 2 * pad;
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pad + w, 10, 0));
		// Pressing at the far right grabs the upper thumb, and releasing at 21's position moves it
		// there; no move events are sent.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad + w * 21 / 60, 10, 0));
		assertTrue(waitFor(() -> !titles(grid).contains("Long Sleeve Tee")));
		assertTrue(waitFor(() -> titles(grid).contains("Pocket Tee")));
		assertEquals(2, titles(grid).stream().filter(t -> t.endsWith("Tee")).count());
		// Either 20.xx or 21.xx is accepted, because pixel rounding can land the value just below
		// 21.
		assertTrue(lastItemQuery(server), lastItemQuery(server).matches(".*&Filter\\[1\\]\\[Field\\]=Price&Filter\\[1\\]\\[Relation\\]=InRange&Filter\\[1\\]\\[Value\\]=0\\.00,2[01]\\.\\d\\d&.*"));

		// two drags in a row, up to 40 and on to 60: the last release counts
		float at = pad + w * 21 / 60;
		// at is reassigned inside the UP event, so each drag starts where the last one ended: 21
		// to 40, then 40 to 60. The final bound of 60 brings Long Sleeve Tee back.
		for (float to : new float[] {pad + w * 40 / 60, pad + w}) {
			now = SystemClock.uptimeMillis();
			slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, 10, 0));
			slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at = to, 10, 0));
		}
		assertTrue(waitFor(() -> titles(grid).contains("Long Sleeve Tee")));
	}
}
