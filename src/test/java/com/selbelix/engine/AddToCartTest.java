/*
 * Robolectric tests that add a shirt to the cart through the shop's UI helpers and check the tab
 * bar's cart badge and the cart's lines. The first test drives everything by taps; the second
 * sends OrderItemUpdate messages, built by line, straight to the cart module.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.activity.BasicCartActivity;
import com.selbelix.engine.modules.activity.BasicItemActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.OrderItemView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

/** Text is measured as Android draws it, so the cart's rows and bars take their real size. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddToCartTest extends AppTest {

	@Test
	public void sameChoicesAddUpAndOtherChoicesMakeANewLine() throws Exception {
		// Two adds before the "XL" tap must merge into one line of quantity 2 and the add after it
		// must start a second line, while the badge counts units, not lines.
		SideMenuTabBarController root = ItemPageTest.openItem("T-Shirts", "Classic Tee", "XL");
		ItemPageTest.addToCart(root);
		assertEquals("1", ItemPageTest.badge(root));
		ItemPageTest.addToCart(root);
		assertEquals("2", ItemPageTest.badge(root));
		Shop.tap(root, "XL");
		ItemPageTest.addToCart(root);
		assertEquals("3", ItemPageTest.badge(root));

		Shop.menu(root, "Cart");
		assertTrue(waitFor(() -> ItemPageTest.page(root) instanceof BasicCartActivity));
		OrderItemView lines = CatalogScreens.find(ItemPageTest.page(root).view, OrderItemView.class);
		// Row texts in order: the first line's name, choices, unit price, "each" and quantity,
		// then the second line's name, choices, price and quantity.
		assertTrue(waitFor(() -> ScreenTexts.of(lines).toString().equals(
				"[Classic Tee, Size: M\nColour: Navy, 19.90 €, each, 2, Classic Tee, Size: XL\nColour: Navy, 21.90 €, 1]")));
	}

	@Test
	public void theBadgeCountsUnitsUpTo99Plus() throws Exception {
		SideMenuTabBarController root = ItemPageTest.openItem("T-Shirts", "Classic Tee", "XL");
		ItemPageTest.addToCart(root);
		// the item page's cart (a singleton), sent what its line view sends
		BasicItemActivity page = (BasicItemActivity) ItemPageTest.page(root);
		BasicCartActivity cart = (BasicCartActivity) ModuleManager.getInstance().resolveModule((Integer) page.getModuleData().data.get("CartModule"), null);
		// 150 is over the cap, so the badge shows "99+"; 99 itself is still written as a number.
		cart.sendMessage("OrderItemUpdate", line("Update", "150"), null);
		assertEquals("99+", ItemPageTest.badge(root));
		cart.sendMessage("OrderItemUpdate", line("Update", "99"), null);
		assertEquals("99", ItemPageTest.badge(root));
		// Deleting the only line leaves no units, and then the badge has no text at all.
		cart.sendMessage("OrderItemUpdate", line("Delete", "0"), null);
		assertNull(ItemPageTest.badge(root));
	}

	/** The update the cart's line view sends for line 1. */
	static OrderUpdate line(String type, String quantity) {
		// Type selects Update or Delete; Value carries the line's Id and its new Quantity, both as
		// strings.
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("Id", "1");
		value.put("Quantity", quantity);
		OrderUpdate update = new OrderUpdate();
		update.values.put("Type", type);
		update.values.put("Value", value);
		return update;
	}
}
