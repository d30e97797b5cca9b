/*
 * Record for one order update; OrderItems.applyUpdate reads its "Type" and "Value" keys.
 */
package com.selbelix.engine.cart.model;

import java.util.HashMap;

public class OrderUpdate extends Record {

    public OrderUpdate() {
        super();
    }

    public OrderUpdate(HashMap<String, Object> values) {
        super(values);
    }
}
