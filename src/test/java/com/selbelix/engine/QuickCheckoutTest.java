/*
 * Runs quick checkout from a cart holding one line. Both sliders show the methods the server
 * offers. Next refuses to continue until a shipping method and then a payment method have been
 * slid in. After that, Next submits the order with the chosen methods and a WebView loads the
 * order-submitted page. slideIn imitates the finger drag that expands a slider.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.selbelix.engine.helpers.ShippingAndPaymentsSlider;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class QuickCheckoutTest extends AppTest {

	/** Drags the slider's methods in from the right, as a finger would. */
	private static void slideIn(ShippingAndPaymentsSlider slider) {
		// Every event uses the same timestamp. The drag starts 10 px inside the right edge, moves
		// 40 px and then 200 px left, and lifts at the last point, with y held at 20.
		long t = SystemClock.uptimeMillis();
		int x = slider.getWidth() - 10;
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 40}, {MotionEvent.ACTION_MOVE, x - 200}, {MotionEvent.ACTION_UP, x - 200}})
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], 20, 0));
	}

	@Test
	public void slidersListTheServersMethodsAndNextPlacesTheOrderWithTheChosenOnes() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = NativeCheckoutTest.cartWithLine();
		assertTrue(waitFor(() -> Shop.shows(root, "Quick checkout")));
		Shop.tap(root, "Quick checkout");

		// both sliders carry the server's methods (payment methods show their picture for a title)
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.texts(root).containsAll(
				List.of("Standard", "Express", "Pick-up point", "Pay when the parcel arrives", "Pay securely on our payment page"))));
		ShippingAndPaymentsSlider shipping = Shop.find(root, ShippingAndPaymentsSlider.class, "Express");
		ShippingAndPaymentsSlider payment = Shop.find(root, ShippingAndPaymentsSlider.class, "Pay securely on our payment page");

		// Next needs a shipping, then a payment method slid in
		Shop.tap(root, "Next");
		// Shipping is checked first; the dialog text names the step that is missing.
		assertEquals("Select shipping method", Shop.dialog());
		slideIn(shipping);
		assertTrue(waitFor(shipping::isExpanded));
		Shop.tap(root, "Next");
		assertEquals("Select payment method", Shop.dialog());
		slideIn(payment);
		assertTrue(waitFor(payment::isExpanded));

		// Express and the first payment method (on delivery) go with the order
		Shop.find(shipping, ViewPager.class, null).setCurrentItem(1);
		assertEquals("Express", shipping.getSelectedMethod().getMethodModel().getTitle());
		Shop.tap(root, "Next");
		assertTrue(Shop.texts(root).toString(), waitFor(() -> Shop.find(root, WebView.class, null) != null
				&& String.valueOf(shadowOf(Shop.find(root, WebView.class, null)).getLastLoadedUrl()).endsWith("/content/order-submitted.html")));
		// Uses the first order on the server whose Status is Submitted, and fails if there is
		// none.
		Map<String, Object> order = server.orders().values().stream().filter(o -> "Submitted".equals(o.get("Status")))
				.findFirst().orElseThrow(AssertionError::new);
		assertEquals("express", ((Map<?, ?>) order.get("ShippingMethod")).get("Id"));
		assertEquals("invoice", ((Map<?, ?>) order.get("PaymentMethod")).get("Id"));
	}
}
