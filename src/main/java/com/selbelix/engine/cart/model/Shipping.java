/*
 * Record type for shipping data, stored in the inherited values map; adds no members.
 */
package com.selbelix.engine.cart.model;

import java.util.HashMap;

public class Shipping extends Record {

    public Shipping() {
        super();
    }

    public Shipping(HashMap<String, Object> values) {
        super(values);
    }
}
