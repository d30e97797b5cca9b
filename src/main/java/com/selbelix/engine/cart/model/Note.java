/*
 * Record type for a note; its data lives in the inherited values map.
 */
package com.selbelix.engine.cart.model;

import java.util.HashMap;

public class Note extends Record {

    public Note() {
        super();
    }

    public Note(HashMap<String, Object> values) {
        super(values);
    }
}
