/*
 * Holds the navigation helpers that the other item tests reuse, plus one test of the item page
 * itself. openItem starts the server and the app, so it comes first; the other helpers read the
 * page currently on top of the active stack.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selbelix.engine.helpers.HorizontalImagePicker;
import com.selbelix.engine.modules.activity.BasicItemActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.ItemImageGalleryView;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ItemPageTest extends AppTest {

	/** From the start: a side-menu item list, then the item's row; waits for the item's details (detail text). */
	static SideMenuTabBarController openItem(String list, String item, String detail) throws Exception {
		// The server must be running before launch so that the first catalog load reaches it.
		server();
		SideMenuTabBarController root = StartTest.launch().get();
		Shop.menu(root, list);
		assertTrue(waitFor(() -> Shop.shows(root, item)));
		Shop.tap(root, item);
		// Requiring the item page class as well as the text keeps a matching text on the list page
		// from ending the wait early.
		assertTrue(Shop.texts(root).toString(), waitFor(() -> page(root) instanceof BasicItemActivity && texts(root).contains(detail)));
		return root;
	}

	/** Taps ADD TO CART and runs the fly-to-cart animation to its end. */
	static void addToCart(SideMenuTabBarController root) throws Exception {
		Shop.tap(root, "ADD TO CART");
		// Ten idle steps of 100 ms move the main looper on by a full second, so the animation ends
		// before the badge is read.
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The title-bar cart badge's text, or null while it is hidden. */
	static String badge(SideMenuTabBarController root) {
		View badge = root.findViewById(R.id.badgeIndicator);
		if (badge == null || !badge.isShown())
			return null;
		return ((TextView) badge.findViewById(R.id.badgeText)).getText().toString();
	}

	static BaseViewController page(SideMenuTabBarController root) {
		return CatalogScreens.top(root);
	}

	static List<String> texts(SideMenuTabBarController root) {
		return ScreenTexts.of(page(root).view);
	}

	@Test
	public void itemPageShowsTheServersItem() throws Exception {
		// The detail passed here must match one text view exactly, line break included.
		SideMenuTabBarController root = openItem("T-Shirts", "Classic Tee", "Material: 100% organic cotton\nWeight: 180 g/m²");
		List<String> texts = texts(root);
		for (String text : new String[] {"Classic Tee", "19.90 €", "24.90 €", "In stock", "A straight-cut tee in heavy organic cotton.",
				"Size", "XL", "Colour", "CARE INSTRUCTIONS", "SIZE GUIDE", "ADD TO CART"})
			assertTrue(text + " in " + texts, texts.contains(text));
		// The item is in stock, so the sold-out label must be absent.
		assertFalse(texts.toString(), texts.contains("Sold out"));
		HorizontalImagePicker images = CatalogScreens.find(CatalogScreens.find(page(root).view, ItemImageGalleryView.class), HorizontalImagePicker.class);
		// The picker is searched for only inside the gallery view, so no other picker on the page
		// is taken; the server sends two images for this item.
		assertEquals(2, images.getAdapter().getCount());
	}
}
