/*
 * Opens item pages from the server's catalog and checks two things: that variation choices change
 * the shown price, and that a required customization blocks adding to the cart until it is filled.
 * Each test starts from openItem, which waits for a detail text, then taps and reads texts on the
 * page on top.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.ItemCustomizationsView;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ItemOptionsTest extends AppTest {

	@Test
	public void pickedVariationsSetThePriceOfTheirCombination() throws Exception {
		SideMenuTabBarController root = ItemPageTest.openItem("T-Shirts", "Classic Tee", "XL");
		// Tapping XL selects the combination that the server prices at 21.90 €, in place of the
		// base 19.90 €.
		Shop.tap(root, "XL");
		assertTrue(waitFor(() -> ItemPageTest.texts(root).contains("21.90 €")));
		// Checking that the old price is gone shows the price was replaced rather than shown
		// beside the new one.
		assertFalse(ItemPageTest.texts(root).contains("19.90 €"));
		// leaving the combination brings back the item's own price
		Shop.tap(root, "M");
		assertTrue(waitFor(() -> ItemPageTest.texts(root).contains("19.90 €")));
		assertFalse(ItemPageTest.texts(root).contains("21.90 €"));
	}

	@Test
	public void theOtherVariationsViewPicksFromItsImageRow() throws Exception {
		SideMenuTabBarController root = ItemPageTest.openItem("Hoodies", "Zip Hoodie", "XL");
		// The page opens showing 49.00 €; picking L must change it to 52.00 €.
		assertTrue(ItemPageTest.texts(root).contains("49.00 €"));
		Shop.tap(root, "L");
		assertTrue(waitFor(() -> ItemPageTest.texts(root).contains("52.00 €")));
	}

	@Test
	public void aRequiredCustomizationMustBeFilledBeforeAdding() throws Exception {
		SideMenuTabBarController root = ItemPageTest.openItem("Home & Kitchen", "Personal Mug", "Short note");
		ItemPageTest.addToCart(root);
		// The refusal text is the field title followed by the required-field string resource.
		assertEquals("Name " + root.getString(R.string.field_validation_required_field), Shop.dialog());
		// A null badge means the cart badge stayed hidden, so nothing was added.
		assertTrue(ItemPageTest.badge(root) == null);

		ItemCustomizationsView form = CatalogScreens.find(ItemPageTest.page(root).view, ItemCustomizationsView.class);
		// The form's second child is the Name row; clicking it opens an edit dialog.
		form.getChildAt(1).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		CatalogScreens.find(edit.getWindow().getDecorView(), EditText.class).setText("Ada");
		// Confirming with the positive button stores the typed text, which the form then shows.
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ScreenTexts.of(form).contains("Ada")));
		ItemPageTest.addToCart(root);
		assertEquals("1", ItemPageTest.badge(root));
		Shop.menu(root, "Cart");
		// The cart line shows the customization as its title and value.
		assertTrue(waitFor(() -> Shop.shows(root, "Name: Ada")));
	}
}
