/*
 * Drives native checkout to card payment, then plays the web payment page by hand. follow()
 * fetches the page's HTML from its last loaded URL, finds a link by its text and opens it over
 * HttpURLConnection, redirects included. The URL it ends on is given to the page's WebViewClient
 * as if the page had navigated there. Cancel must return to the method choice. Pay now must load
 * the completed page and leave the server's order completed and paid by card.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

public class WebCheckoutTest extends AppTest {

	/** The web payment page the app loaded, once it is shown. */
	private static WebView paymentPage(SideMenuTabBarController root) throws Exception {
		// Waits until a WebView shows with the pay URL loaded; the failure message lists the
		// screen texts.
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.find(root, WebView.class, null) != null
				&& String.valueOf(shadowOf(Shop.find(root, WebView.class, null)).getLastLoadedUrl()).contains("/store/pay?order=")));
		return Shop.find(root, WebView.class, null);
	}

	/** Follows the page's link as the browser would (redirects included) and returns where it ends. */
	static String follow(WebView page, String linkText) throws Exception {
		String html;
		// The shadow WebView only records URLs and does not fetch or render them, so the page's
		// HTML is read straight from the server.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The link text becomes part of the regex, and the match needs exactly the form <a
		// href="...">text</a>.
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + linkText + "</a>").matcher(html);
		assertTrue(html, link.find());
		HttpURLConnection connection = (HttpURLConnection) new URL(link.group(1)).openConnection();
		// Opening the input stream sends the request, and HttpURLConnection follows same-protocol
		// redirects by default, so getURL then gives the final address.
		connection.getInputStream().close();
		return connection.getURL().toString();
	}

	@Test
	public void cardPaymentPageCancelsAndCompletesOnItsTriggers() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = NativeCheckoutTest.checkoutWithCartLine();
		assertTrue(waitFor(() -> Shop.shows(root, "Shipping address")));
		NativeCheckoutTest.fillAddress(root);
		Shop.tap(root, "Continue");
		assertTrue(waitFor(() -> Shop.shows(root, "Card payment")));
		Shop.tap(root, "Card payment");
		Shop.tap(root, "Place order");

		// Cancel trigger: back to the methods
		WebView page = paymentPage(root);
		// The client decides on the final URL the same way it would before a real navigation.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, follow(page, "Cancel"));
		// Cancel closes the web page and brings back the Place order step.
		assertTrue(waitFor(() -> Shop.find(root, WebView.class, null) == null && Shop.shows(root, "Place order")));

		// Complete trigger: the payment details go with the completing order update
		Shop.tap(root, "Place order");
		WebView again = paymentPage(root);
		// The order id is everything after "order=", so ".../store/pay?order=42" gives "42".
		String id = shadowOf(again).getLastLoadedUrl().replaceAll(".*order=", "");
		shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, follow(again, "Pay now"));
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.find(root, WebView.class, null) != null
				&& String.valueOf(shadowOf(Shop.find(root, WebView.class, null)).getLastLoadedUrl()).endsWith("/content/order-completed.html")));
		// The server's order records are keyed by the same id the pay URL carries.
		Map<String, Object> order = server.orders().get(id);
		assertEquals("Completed", order.get("Status"));
		assertEquals("Paid", order.get("PaymentStatus"));
		assertEquals("card", ((Map<?, ?>) order.get("PaymentMethod")).get("Id"));
	}
}
