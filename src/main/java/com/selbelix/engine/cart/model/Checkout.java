/*
 * Record type for checkout data, kept in the inherited values map; each constructor only forwards
 * to Record's.
 */
package com.selbelix.engine.cart.model;

import java.util.HashMap;

public class Checkout extends Record {

    public Checkout() {
        super();
    }

    public Checkout(HashMap<String, Object> values) {
        super(values);
    }

    public Checkout(HashMap<String, Object> values, boolean copy) {
        super(values, copy);
    }
}
