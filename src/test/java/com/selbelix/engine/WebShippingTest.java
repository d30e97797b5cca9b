/*
 * Runs the same flow as the card test, but with the pick-up page. Cancel must return to the method
 * choice. Following a pick-up point's link must take checkout on to the submitted page. The
 * server's order then records the pickup method, a shipping price of 2.90 and the chosen point's
 * id. The page is played through WebCheckoutTest.follow, which fetches the HTML and hands the
 * final link URL to the WebViewClient.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.util.Map;

import standin.StandInServer;

public class WebShippingTest extends AppTest {

	/** The pick-up page the app loaded, once it is shown. */
	private static WebView pickupPage(SideMenuTabBarController root) throws Exception {
		// Waits for a shown WebView whose last loaded URL is the pick-up page.
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.find(root, WebView.class, null) != null
				&& String.valueOf(shadowOf(Shop.find(root, WebView.class, null)).getLastLoadedUrl()).contains("/store/pickup?order=")));
		return Shop.find(root, WebView.class, null);
	}

	@Test
	public void pickUpPointPageCancelsAndCarriesCheckoutOnOnItsTriggers() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = NativeCheckoutTest.checkoutWithCartLine();
		assertTrue(waitFor(() -> Shop.shows(root, "Shipping address")));
		NativeCheckoutTest.fillAddress(root);
		Shop.tap(root, "Continue");
		assertTrue(waitFor(() -> Shop.shows(root, "Pick-up point")));
		Shop.tap(root, "Pick-up point");
		Shop.tap(root, "Place order");

		// Cancel trigger: back to the methods
		WebView page = pickupPage(root);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebCheckoutTest.follow(page, "Cancel"));
		assertTrue(waitFor(() -> Shop.find(root, WebView.class, null) == null && Shop.shows(root, "Place order")));

		// Complete trigger: the chosen point goes with the order, checkout goes on to the confirmation
		Shop.tap(root, "Place order");
		WebView again = pickupPage(root);
		// Takes the text after "order=" as the order's key in the server records.
		String id = shadowOf(again).getLastLoadedUrl().replaceAll(".*order=", "");
		// The link text is the point's displayed name; the URL it ends on is the trigger that
		// completes the step.
		shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, WebCheckoutTest.follow(again, "Harbour Kiosk, Hafenweg 1"));
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.find(root, WebView.class, null) != null
				&& String.valueOf(shadowOf(Shop.find(root, WebView.class, null)).getLastLoadedUrl()).endsWith("/content/order-submitted.html")));
		Map<String, Object> order = server.orders().get(id);
		assertEquals("pickup", ((Map<?, ?>) order.get("ShippingMethod")).get("Id"));
		// The price is stored as the string "2.90", so a number would fail this comparison.
		assertEquals("2.90", order.get("ShippingPrice"));
		assertEquals("harbour", ((Map<?, ?>) order.get("ShippingDetails")).get("PickupPoint"));
	}
}
