/*
 * Walks the native checkout from a cart line to a placed order: the address form with its own
 * checks, the shipping and payment methods sent by the server, and the confirmation page in a web
 * view. The server's stored orders are then checked for the submitted address and method. The
 * helpers build on one another, from cartWithLine to checkoutWithCartLine, and fillAddress expects
 * the checkout form to be open.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selbelix.engine.helpers.SelectField;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

public class NativeCheckoutTest extends AppTest {

	/** From the start: an item into the cart, then the cart's Checkout. */
	static SideMenuTabBarController checkoutWithCartLine() throws Exception {
		SideMenuTabBarController root = cartWithLine();
		// Checkout only appears once the cart has loaded its line, so it is awaited before the
		// tap.
		assertTrue(waitFor(() -> Shop.shows(root, "Checkout")));
		Shop.tap(root, "Checkout");
		return root;
	}

	/** From the start: an item into the cart, and the cart shown. */
	static SideMenuTabBarController cartWithLine() throws Exception {
		SideMenuTabBarController root = StartTest.launch().get();
		Shop.menu(root, "T-Shirts");
		assertTrue(waitFor(() -> Shop.shows(root, "Pocket Tee")));
		Shop.tap(root, "Pocket Tee");
		assertTrue(waitFor(() -> Shop.shows(root, "ADD TO CART")));
		Shop.tap(root, "ADD TO CART");
		Shop.dialog();
		Shop.menu(root, "Cart");
		return root;
	}

	/** Fills the address form; the countries come from the form's ValuesUrl. */
	static void fillAddress(SideMenuTabBarController root) throws Exception {
		SelectField country = Shop.find(root, SelectField.class, null);
		// A count above one is taken as the sign that the server's country list has arrived.
		assertTrue(waitFor(() -> country.getAdapter().getCount() > 1));
		country.performClick();
		assertTrue(waitFor(() -> Shop.shows(root, "Germany")));
		Shop.tap(root, "Germany");
		// The field holds the country code, not the name that is shown.
		assertEquals("DE", country.getValue());
		Shop.type(root, "Full name", "Anna Berg");
		Shop.type(root, "Street", "Hafenweg 3");
		Shop.type(root, "Postcode", "20457");
		Shop.type(root, "City", "Hamburg");
		Shop.type(root, "E-mail", "anna@example.com");
		Shop.type(root, "Phone", "040-1234567");
	}

	@Test
	public void addressFormThenMethodsFromTheServerPlaceTheOrderAndShowTheConfirmation() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = checkoutWithCartLine();
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.shows(root, "Shipping address")));

		// the form's own checks: required fields and the e-mail rule refuse the submit
		Shop.type(root, "E-mail", "anna@");
		Shop.tap(root, "Continue");
		assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
		assertEquals("Full name is required", Shop.fieldError(root, "Full name"));
		assertEquals("Email not valid", Shop.fieldError(root, "E-mail"));

		fillAddress(root);
		// The title reading Checkout again shows that the country picker page has closed.
		assertEquals("Checkout", PageStackTest.title(root));   // again, once the country picker closed
		Shop.tap(root, "Continue");

		// shipping and payment methods from the server; the first of each is chosen
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.shows(root, "Express") && Shop.shows(root, "Pay on delivery")));
		// Express is picked in place of the first shipping method, and the stored order is checked
		// for it below.
		Shop.tap(root, "Express");
		Shop.tap(root, "Place order");

		// The web view is looked up inside the wait because it only exists once the order is
		// placed.
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.find(root, WebView.class, null) != null
				&& String.valueOf(shadowOf(Shop.find(root, WebView.class, null)).getLastLoadedUrl()).endsWith("/content/order-submitted.html")));
		// Orders are filtered by status and by the entered full name, since the server may hold
		// other orders.
		Map<String, Object> order = server.orders().values().stream()
				.filter(o -> "Submitted".equals(o.get("Status")) && String.valueOf(o.get("ShippingAddress")).contains("Anna Berg"))
				.findFirst().orElseThrow(AssertionError::new);
		assertEquals("DE", ((Map<?, ?>) order.get("ShippingAddress")).get("Country"));
		assertEquals("express", ((Map<?, ?>) order.get("ShippingMethod")).get("Id"));
		// The shipping price is stored as text: 12.00 for the express method.
		assertEquals("12.00", order.get("ShippingPrice"));
	}
}
