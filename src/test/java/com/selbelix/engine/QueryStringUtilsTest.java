/*
 * Round-trips a nested order through QueryStringUtils. buildQuery flattens maps and lists under a
 * prefix into bracketed keys, with list entries keyed by index, each pair ending in & and each
 * value percent-encoded. parseQuery rebuilds the nested maps, with list indexes read back as
 * string keys such as "0".
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryStringUtilsTest extends AppTest {

	@Test
	public void anOrderIsSentAsBracketedKeysWithEncodedValuesAndReadsBack() {
		ArrayList<Object> lines = new ArrayList<Object>();
		lines.add(ValueParser.mapOf("ItemId", "mug & co", "Quantity", "2"));
		HashMap<String, Object> order = ValueParser.mapOf("Id", "7", "OrderItem", lines);

		String query = QueryStringUtils.buildQuery(order, "Order");
		assertTrue(query, query.contains("Order[Id]=7&"));
		assertTrue(query, query.contains("Order[OrderItem][0][Quantity]=2&"));
		// The space becomes %20 (not +) and the & becomes %26, so the value cannot split its pair.
		assertTrue(query, query.contains("Order[OrderItem][0][ItemId]=mug%20%26%20co&"));

		HashMap<String, Object> parsed = QueryStringUtils.parseQuery(query);
		// The list entry is read back under the string key "0".
		assertEquals("mug & co", ValueParser.getNested(parsed, "Order", "OrderItem", "0", "ItemId"));
		assertEquals("7", ValueParser.getNested(parsed, "Order", "Id"));
	}
}
