/*
 * Drives the cart page. The cart is built by adding Classic Tee from the item page. Quantities
 * change through the up and down buttons, lines are deleted through the action mode, and coupons
 * are redeemed in a dialog. Each change is checked by waiting for the total the server prices, so
 * the tests follow server round trips rather than local sums. cartWith builds the starting cart
 * and opens it from the title bar's badge. The lines helpers read the order list and its texts,
 * and openCouponDialog and redeem drive the coupon row's dialog.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbelix.engine.modules.activity.BasicCartActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.OrderItemView;
import com.selbelix.engine.widget.CrystalButton;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Text is measured as Android draws it, so the cart's rows and bars take their real size. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartScreenTest extends AppTest {

	/** From the start: Classic Tee added in each size, then the cart opened from the title-bar cart button. */
	static SideMenuTabBarController cartWith(String... sizes) throws Exception {
		SideMenuTabBarController root = ItemPageTest.openItem("T-Shirts", "Classic Tee", "XL");
		// openItem leaves the item page at XL, and each given size is tapped before adding. So
		// cartWith("M", "XL") makes two lines.
		for (String size : sizes) {
			Shop.tap(root, size);
			ItemPageTest.addToCart(root);
		}
		((View) root.findViewById(R.id.badgeIndicator).getParent()).performClick();
		assertTrue(waitFor(() -> ItemPageTest.page(root) instanceof BasicCartActivity));
		return root;
	}

	static List<String> lines(SideMenuTabBarController root) {
		return ScreenTexts.of(lines(ItemPageTest.page(root)));
	}

	static OrderItemView lines(BaseViewController cart) {
		return CatalogScreens.find(cart.view, OrderItemView.class);
	}

	@Test
	public void quantityChangesArePricedByTheServer() throws Exception {
		SideMenuTabBarController root = cartWith("M");
		assertEquals("Cart", PageStackTest.title(root));
		assertTrue(waitFor(() -> Shop.shows(root, "21.49 €")));
		assertEquals("[Classic Tee, Size: M\nColour: Navy, 19.90 €, 1]", lines(root).toString());

		// Totals for quantities 1 to 5. They are not plain multiples, since 3 x 21.49 = 64.47 but
		// 64.48 is expected, so each one must come from the server's repricing.
		String[] totals = {"21.49 €", "42.98 €", "64.48 €", "85.97 €", "107.46 €"};
		tapAndWait(root, R.id.buttonUp, totals[1]);
		List<String> texts = Shop.texts(root);
		// At quantity 2 the line is 2 x 19.90 = 39.80, and the rest of the 42.98 total is 3.18.
		assertTrue(texts.toString(), texts.contains("39.80 €") && texts.contains("3.18 €") && texts.contains("2"));

		// a three-digit total and the whole label of each checkout button read in their half of the row
		for (int i = 2; i < totals.length; i++)
			tapAndWait(root, R.id.buttonUp, totals[i]);
		for (String label : new String[] {"Checkout", "Quick checkout"}) {
			CrystalButton button = Shop.find(ItemPageTest.page(root).view, CrystalButton.class, label);
			TextView total = (TextView) ((View) button.getParent()).findViewById(R.id.textviewPrice);
			assertTrue(total.isShown() && total.getLayout().getLineCount() == 1);
			assertTrue(label, button.isShown() && button.getLayout().getEllipsisCount(0) == 0);
		}

		// down to zero asks first, then removes the line
		for (int i = 3; i >= 0; i--)
			tapAndWait(root, R.id.buttonDown, totals[i]);
		// At quantity 1, another down tap asks to confirm instead of changing the total.
		// Confirming removes the line and leaves the empty row and a 0.00 total.
		root.findViewById(R.id.buttonDown).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lines(root).toString().equals("[No items found]") && Shop.shows(root, "0.00 €")));
	}

	static void tapAndWait(SideMenuTabBarController root, int button, String total) throws Exception {
		root.findViewById(button).performClick();
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.shows(root, total)));
	}

	@Test
	public void selectedLinesAreDeletedThroughTheActionMode() throws Exception {
		SideMenuTabBarController root = cartWith("M", "XL");
		// Two lines give eight texts, four per line: the title, the options, the price and the
		// quantity.
		assertTrue(waitFor(() -> lines(root).size() == 8));
		OrderItemView list = lines(ItemPageTest.page(root));
		// A long click on the first row, the M line, starts the action mode with that one row
		// selected.
		assertTrue(list.getChildAt(0).performLongClick());
		ActionMode mode = ItemPageTest.page(root).navigationController.getActiveActionMode();
		assertEquals("1 selected", mode.getTitle().toString());

		// Delete is fired through the list's own action-mode callback. Only the XL line is left,
		// with a 23.65 total.
		list.onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));
		assertTrue(waitFor(() -> lines(root).toString().equals("[Classic Tee, Size: XL\nColour: Navy, 21.90 €, 1]") && Shop.shows(root, "23.65 €")));
	}

	@Test
	public void aCouponIsRedeemedAndRemoved() throws Exception {
		SideMenuTabBarController root = cartWith("M");
		assertTrue(waitFor(() -> Shop.shows(root, "21.49 €")));
		// welcome10 brings the 21.49 total down to 19.34 and closes the coupon dialog.
		AlertDialog dialog = redeem(root, "welcome10");
		assertTrue(waitFor(() -> Shop.shows(root, "Coupon: Welcome 10% off") && Shop.shows(root, "19.34 €")));
		assertFalse(dialog.isShowing());

		// the coupon row again: cancelling offers to remove the applied coupon
		openCouponDialog(root).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The confirmation's positive button removes the coupon, which brings back the coupon
		// prompt and the 21.49 total.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> Shop.shows(root, root.getString(R.string.got_a_coupon_code)) && Shop.shows(root, "21.49 €")));
	}

	@Test
	public void anEmptyCodeIsRefusedAndAnUnknownOneGetsTheServersMessage() throws Exception {
		SideMenuTabBarController root = cartWith("M");
		assertTrue(waitFor(() -> Shop.shows(root, "21.49 €")));
		AlertDialog dialog = openCouponDialog(root);
		// With the field empty the positive button is disabled, so an empty code cannot be sent.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		CatalogScreens.find(dialog.getWindow().getDecorView(), EditText.class).setText("NOPE");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's refusal arrives as a newer alert dialog. The coupon dialog stays open and
		// the total stays unchanged.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
		assertEquals("Coupon code \"NOPE\" is not valid.", Shop.dialog());
		assertTrue(dialog.isShowing());
		assertTrue(Shop.shows(root, "21.49 €"));
	}

	/** Taps the coupon row and lets its dialog show. */
	static AlertDialog openCouponDialog(SideMenuTabBarController root) {
		// The coupon row is the page's Spinner. Idling lets its click show the dialog before the
		// latest dialog is read.
		CatalogScreens.find(ItemPageTest.page(root).view, Spinner.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the coupon row's dialog and redeems the code. */
	static AlertDialog redeem(SideMenuTabBarController root, String code) {
		AlertDialog dialog = openCouponDialog(root);
		CatalogScreens.find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
		// Typing a code enables the positive button, the reverse of the empty-field case.
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}
}
