/*
 * With the server's vacation mode on for the whole class, both add to cart and checkout show the
 * store's message in a dialog, and the shipping form never opens. The mode is set before any app
 * launches so the app meets it when its params arrive, and it is undone after the class.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.config2.VacationModeManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class VacationModeTest extends AppTest {

	private static final String MESSAGE = "We are on holiday until Monday; orders will be shipped after that.";

	/** The store is closed before the app starts (the app asks when its params arrive). */
	@BeforeClass
	public static void closeTheStore() throws Exception {
		server().setVacationMode(true);
	}

	@AfterClass
	public static void openTheStore() throws Exception {
		server().setVacationMode(null);
	}

	@Test
	public void aClosedStoreRefusesCheckoutWithItsMessage() throws Exception {
		SideMenuTabBarController root = StartTest.launch().get();
		// The closed state must reach VacationModeManager before any tap; otherwise the add could
		// go through.
		assertTrue(waitFor(() -> VacationModeManager.getInstance().isVacationMode()));
		Shop.menu(root, "T-Shirts");
		assertTrue(waitFor(() -> Shop.shows(root, "Pocket Tee")));
		Shop.tap(root, "Pocket Tee");
		assertTrue(waitFor(() -> Shop.shows(root, "ADD TO CART")));
		Shop.tap(root, "ADD TO CART");
		// Shop.dialog closes the dialog it reads, so the second wait below needs a new dialog.
		assertTrue(waitFor(() -> MESSAGE.equals(Shop.dialog())));

		Shop.menu(root, "Cart");
		assertTrue(waitFor(() -> Shop.shows(root, "Checkout")));
		Shop.tap(root, "Checkout");
		assertTrue(waitFor(() -> MESSAGE.equals(Shop.dialog())));
		// The checkout form was refused, not opened behind the dialog.
		assertTrue(!Shop.shows(root, "Shipping address"));
	}
}
