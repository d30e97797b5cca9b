/*
 * Exercises the cart's order model. OrderItems merges added lines that share an item and variation
 * choice, numbers its lines with string Ids, and finds lines by Id for merge and remove. LineItem
 * picks a product's Combination override, and OrderItems totals prices against a map of products.
 * Lines are built with the line helper and read back as raw maps from the "OrderItem" list.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.selbelix.engine.helpers.ValueParser.mapOf;

import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.Product;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OrderItemsTest extends AppTest {

	/**
	 * Builds a line from raw values; a null size leaves the line without a variation.
	 */
	static LineItem line(String itemId, Object quantity, String size) {
		LineItem line = new LineItem();
		line.values.put("ItemId", itemId);
		line.values.put("Quantity", quantity);
		if (size != null)
			line.setVariation("size", size);
		return line;
	}

	static ArrayList<Object> lines(OrderItems order) {
		return (ArrayList<Object>) order.values.get("OrderItem");
	}

	@Test
	public void equalChoicesAddUpAndOtherChoicesGetTheirOwnLine() {
		OrderItems order = new OrderItems();
		order.addItem(line("i101", 1, "m"));
		order.addItem(line("i101", 2, "m"));
		order.addItem(line("i101", 1, "xl"));
		order.addItem(line("i102", 1, null));
		// The quantity "many" adds nothing. The total of 5 is the merged m line (1+2=3), plus the
		// xl line (1), plus the i102 line (1). This second i102 line still merges into the first,
		// so there are 3 lines.
		order.addItem(line("i102", "many", null));
		assertEquals(5, order.totalQuantity());
		assertEquals(3, lines(order).size());
		assertEquals(3, ((HashMap<?, ?>) lines(order).get(0)).get("Quantity"));
		// Ids are assigned as "1", "2", "3" in the order lines were first added.
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(id(order, 0), id(order, 1), id(order, 2)));

		// the server sends a single variation back as one element, not a list: still the same line
		LineItem echoed = line("i101", 1, null);
		echoed.values.put("Combination", mapOf("Variation", mapOf("Id", "size", "ValueId", "xl")));
		order.addItem(echoed);
		// A single Variation map matches the xl line at index 1, raising its quantity from 1 to 2.
		assertEquals(2, ((HashMap<?, ?>) lines(order).get(1)).get("Quantity"));

		// changes and deletions find their line by Id
		order.mergeItem(new LineItem(mapOf("Id", "2", "Quantity", "5")), true, false);
		order.removeItem(new LineItem(mapOf("Id", "1")), true, false);
		assertEquals(Arrays.asList("2", "3"), Arrays.asList(id(order, 0), id(order, 1)));
		assertEquals(6, order.totalQuantity());
		order.addItem(line("i103", 1, null));
		// The new line gets "4", not "3": numbering continues after the removal rather than
		// following the line count.
		assertEquals("4", id(order, 2));
	}

	static Object id(OrderItems order, int i) {
		return ((HashMap<?, ?>) lines(order).get(i)).get("Id");
	}

	@Test
	public void theFirstMatchingCombinationOverridesAndTotalsNeedEveryProduct() {
		// Size xl matches both combinations (the first allows l or xl), and the first match wins,
		// giving 52.00 rather than 60.00. Size m, or no variation at all, matches neither, so
		// findOverride returns null.
		Product hoodie = new Product(mapOf("Id", "i201", "Price", "49.00", "Combination", new ArrayList<Object>(Arrays.asList(
				mapOf("Variation", new ArrayList<Object>(Arrays.asList(mapOf("Id", "size", "ValueId", new ArrayList<Object>(Arrays.asList("l", "xl"))))),
						"Override", mapOf("Price", "52.00")),
				mapOf("Variation", new ArrayList<Object>(Arrays.asList(mapOf("Id", "size", "ValueId", "xl"))),
						"Override", mapOf("Price", "60.00"))))));
		assertEquals("52.00", line("i201", 1, "xl").findOverride(hoodie).get("Price"));
		assertNull(line("i201", 1, "m").findOverride(hoodie));
		assertNull(line("i201", 1, null).findOverride(hoodie));

		OrderItems order = new OrderItems();
		order.addItem(line("i201", 2, "m"));
		order.addItem(line("i301", 1, null));
		HashMap<String, Product> menu = new HashMap<String, Product>();
		menu.put("i201", hoodie);
		// The total is null while i301 has no Product in the map. Once it is added, the total is 2
		// × 49.00 (size m has no override) + 16.00 = 114.
		assertNull(order.totalPrice(menu));
		menu.put("i301", new Product(mapOf("Id", "i301", "Price", "16.00")));
		assertEquals(114.0f, order.totalPrice(menu).floatValue(), 0.001f);
	}
}
