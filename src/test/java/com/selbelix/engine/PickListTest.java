/*
 * Exercises SelectFieldController, the list page a SelectField opens. With more than 20 entries it
 * shows a search box that filters rows by substring, ignoring case. A tap on a row sets the
 * field's value and pops back to the page that opened it. With exactly 20 entries the search box
 * is hidden.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selbelix.engine.controllers.SelectFieldController;
import com.selbelix.engine.helpers.SelectField;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PickListTest extends AppTest {

	/**
	 * Builds each row through the adapter with no recycled view, so rows that are not on screen
	 * are counted too.
	 */
	private static List<String> rows(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			labels.addAll(ScreenTexts.of(list.getAdapter().getView(i, null, list)));
		return labels;
	}

	@Test
	public void searchNarrowsTheListAndATapSelects() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Region");
		BaseViewController region = CatalogScreens.top(root);
		SelectField country = Shop.find(region.view, SelectField.class, null);
		assertNotNull(country);

		country.performClick();
		CatalogScreens.settle();
		BaseViewController picker = CatalogScreens.top(root);
		assertTrue(picker instanceof SelectFieldController);
		EditText search = (EditText) picker.view.findViewById(R.id.tbSearch);
		ListView list = (ListView) picker.view.findViewById(R.id.listSearchResults);
		assertEquals(View.VISIBLE, search.getVisibility());      // 27 countries: more than 20
		assertEquals(27, list.getAdapter().getCount());

		// The upper-case "LAND" matches "Finland" and the others, so the filter ignores case; the
		// adapter filters again as soon as the text changes.
		search.setText("LAND");
		assertEquals(Arrays.asList("Finland", "Iceland", "Ireland", "Netherlands", "New Zealand", "Poland",
				"Switzerland"), rows(list));

		// Position 1 of the filtered list is Iceland. The field stores the code "IC" and shows the
		// label.
		list.performItemClick(null, 1, 1);
		CatalogScreens.settle();
		assertEquals(region, CatalogScreens.top(root));
		assertEquals("IC", country.getValue());
		assertTrue(ScreenTexts.of(country).toString(), ScreenTexts.of(country).contains("Iceland"));
	}

	@Test
	public void aShortListHasNoSearchBox() {
		SideMenuTabBarController root = StartTest.launch().get();
		SelectFieldController picker = new SelectFieldController("Size");
		List<Object> sizes = new ArrayList<Object>();
		// Exactly 20 entries is the boundary: it is not more than 20, so no search box appears.
		for (int i = 0; i < 20; i++)
			sizes.add(new HashMap<String, Object>(Collections.singletonMap("Label", "Size " + i)));
		picker.setItemsAndSelection(sizes, null);
		// Pushes the picker straight onto the root's stack, with no SelectField involved.
		root.push(picker, null, false);
		assertEquals(View.GONE, picker.view.findViewById(R.id.tbSearch).getVisibility());
		assertEquals(20, ((ListView) picker.view.findViewById(R.id.listSearchResults)).getAdapter().getCount());
	}
}
