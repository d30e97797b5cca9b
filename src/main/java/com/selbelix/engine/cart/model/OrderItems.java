package com.selbelix.engine.cart.model;

import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.NestedMapUtils;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

// The order items of an order, kept under "OrderItem"
public class OrderItems extends Record {

    public OrderItems() {
        super();
    }

    public OrderItems(HashMap<String, Object> values) {
        super(values);
    }

    public OrderItems(HashMap<String, Object> values, boolean copy) {
        super(values, copy);
    }

    /**
     * Ids are numeric strings. Non-numeric or missing ids are ignored, so {"1","3","x"} gives "4"
     * and an empty list gives "1".
     */
    String nextItemId() {

        int maxId = 0;

        ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
        for (Object o : items) {

            HashMap<String, Object> itemMap = ValueParser.toMap(o);
            if (itemMap==null)
                continue;

            String idStr = (String) itemMap.get("Id");
            if (idStr==null)
                continue;

            int id;
            try {
                id = Integer.valueOf(idStr);
            }
            catch (NumberFormatException e) {
                continue;
            }

            if (id>maxId)
                maxId = id;
        }

        return Integer.valueOf(maxId + 1).toString();
    }


    /**
     * Returns the first matching item map itself, not a copy, so callers can edit or remove it in
     * place.
     */
    HashMap<String, Object> findItem(LineItem other, boolean matchId, boolean matchItemId) {

        if (other==null)
            return null;

        String id = null;
        String itemId = null;
        if (matchId)
            id = (String) other.values.get("Id");
        if (matchItemId)
            itemId = (String) other.values.get("ItemId");

        // With neither flag set, no id is chosen and nothing matches.
        if (id==null && itemId==null)
            return null;

        ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
        for (Object o : items) {
            HashMap<String, Object> itemMap = ValueParser.toMap(o);
            if (itemMap == null)
                continue;

            // Check criteria for id and item id
            if (matchId) {
                String currId = (String) itemMap.get("Id");
                if (currId == null || !currId.equals(id))
                    continue;
            }
            // Same ItemId with a different Combination counts as a separate line.
            if (matchItemId) {
                String currItemId = (String) itemMap.get("ItemId");
                // Also check variations config, should be same object if both null or deep equal
                if (currItemId == null || !currItemId.equals(itemId)
                        || !CollectionUtils.deepEquals(other.values.get("Combination"), itemMap.get("Combination"))) {
                    continue;
                }
            }
            return itemMap;
        }

        return null;
    }

    // Adds a line item, or increases the quantity of an existing item with the same ItemId and Combination.
    public void addItem(LineItem li) {

        // Nothing to add without a quantity
        Number qMap = ValueParser.toNumber(li.values.get("Quantity"));
        // A line item without a numeric Quantity leaves the order unchanged.
        if (qMap==null)
            return;

        // The way we add an item, only look for duplicates by ItemId but not Id
        HashMap<String, Object> existingItem = findItem(li, false, true);

        // Either add to existing, or add new with new id...
        if (existingItem!=null) {
            // If exists (ItemId and Combination match), simply add quantity
            Integer quantity = ValueParser.toInteger(existingItem.get("Quantity"));
            // The added quantity is truncated to an int. Existing 2 plus incoming 1.5 gives 3.
            if (quantity==null)
                existingItem.put("Quantity", qMap); // don't assume it's 0 or 1 by default! Put the value that was on the arg!
            else
                existingItem.put("Quantity", quantity + qMap.intValue());
        }
        else {
            // Generate ID and add a copy to the list
            li.values.put("Id", nextItemId());
            // The caller's line item gets the new Id too. The list holds a deep copy, so later
            // changes to li do not reach the order.
            ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
            HashMap newItem = NestedMapUtils.deepCopyMap(li.values);
            items.add(newItem);
        }
    }

    /**
     * Applies an order update of type "Update" by merging its unescaped value into this order.
     */
    public void applyUpdate(OrderUpdate update, boolean includeClientData) {

        if (update==null)
            return;

        String type = (String) update.values.get("Type");
        HashMap<String, Object> orderItems = ValueParser.toMap(update.values.get("Value"));

        if (type == null)
            return;

        // Any other update type is ignored.
        if (type.equals("Update")) {
            HashMap<String, Object> withoutDoubleEscape = QueryStringUtils.unescapeMap(orderItems);
            // A shallow merge, so each top-level key of the update, such as the whole item list,
            // replaces this order's value.
            mergeMap(withoutDoubleEscape, includeClientData, false);
        }
    }


    /**
     * Sums units across all lines. Quantities 2 and 3 give 5.
     */
    public int totalQuantity() {

        ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
        int q = 0;

        for (Object o : items) {
            HashMap<String, Object> item = ValueParser.toMap(o);
            Number qObj = (Number) ValueParser.toNumber(item.get("Quantity"));
            q += qObj.intValue();
        }

        return q;
    }

    /**
     * Matching follows findItem. The item is removed only if one is found.
     */
    public void removeItem(LineItem lineItem, boolean byId, boolean byItemIdAndOrig) {

        HashMap<String, Object> existingItem = findItem(lineItem, byId, byItemIdAndOrig);
        if (existingItem != null) {
            ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
            items.remove(existingItem);
        }
    }

    // Shallow-merges the line item's values into the matching item
    public void mergeItem(LineItem other, boolean matchId, boolean matchItemId) {
        // Fields of other overwrite the item's fields, and fields it lacks are kept.
        HashMap<String, Object> item = findItem(other, matchId, matchItemId);
        if (item!=null)
           Record.mergeRecordInto(item, other, false, false);
    }

    /**
     * Counts lines with a positive quantity, not units. Quantities 2, 0 and 5 give 2.
     */
    public int countItems() {

        int quantity = 0;
        ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
        for (Object o : items) {
            HashMap<String, Object> itemMap = ValueParser.toMap(o);
            int q = ValueParser.toNumber(itemMap.get("Quantity")).intValue();
            if (q > 0)
                ++quantity;
        }

        return quantity;
    }

    // Sums the prices of all items, looking up each product by ItemId; null if any price can't be computed
    public Number totalPrice(HashMap<String, Product> menu) {

        // Float arithmetic: 2 × 3.5 plus 1 × 1.25 gives 8.25, and rounding can show in larger
        // sums.
        float price = 0f;

        ArrayList<Object> items = CollectionUtils.getOrCreateList(values, "OrderItem", true);
        for (Object o : items) {

            HashMap<String, Object> itemMap = ValueParser.toMap(o);
            if (itemMap == null)
                continue;

            String productId = (String) itemMap.get("ItemId");
            if (productId == null)
                return null;

            Product itemData = menu.get(productId);
            if (itemData == null)
                return null;

            Number total = LineItem.priceOf(itemMap, itemData);
            if (total == null)
                return null;

            price += total.floatValue();
        }

        return price;
    }
}
