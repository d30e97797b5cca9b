/*
 * Product entry whose values map holds a "Variation" list (each variation with its own "Value"
 * list) and a "Customization" list, all searched by Id. findVariation and findCustomization scan
 * this product's lists, and the static findValue scans a given variation's Value list; each
 * returns the first map whose "Id" equals the requested id, or null. The enabled, hidden and image
 * fields live outside values and both constructors set them to false or null.
 */
package com.selbelix.engine.cart.model;

import android.graphics.Bitmap;

import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Product extends Record {

    public Product() {
        super();
        resetFields();
    }

    public Product(HashMap<String, Object> values) {
        super(values);
        // The given map is used as is, not copied, so edits through this product reach the
        // caller's map.
        resetFields();
    }

    /**
     * Flags kept outside values, so merges, copies and setValues on the map leave them unchanged.
     */
    public boolean enabled;
    public boolean hidden;

    public Bitmap image;

    public HashMap<String, Object> findVariation(String varId) {

        ArrayList<Object> variations = CollectionUtils.getOrCreateList(values, "Variation", false);
        if (variations!=null) {
            for (Object o : variations) {
                HashMap<String, Object> v = ValueParser.toMap(o);
                String id = (String) v.get("Id");
                if (id!=null)
                    if (id.equals(varId))
                        return v;
            }
        }

        return null;
    }

    /**
     * Static because it searches the variation map passed in, not this product; returns null when
     * no value has the id valId.
     */
    public static HashMap<String, Object> findValue(String valId, HashMap<String, Object> variation) {

        ArrayList<Object> values = CollectionUtils.getOrCreateList(variation, "Value", false);
        if (values!=null) {
            for (Object o : values) {
                HashMap<String, Object> v = ValueParser.toMap(o);
                String id = (String) v.get("Id");
                if (id!=null)
                    if (id.equals(valId))
                        return v;
            }
        }

        return null;
    }

    public HashMap<String, Object> findCustomization(String cId) {

        ArrayList<Object> customizations = CollectionUtils.getOrCreateList(values, "Customization", false);
        if (customizations!=null) {
            for (Object o : customizations) {
                HashMap<String, Object> v = ValueParser.toMap(o);
                String id = (String) v.get("Id");
                if (id!=null)
                    if (id.equals(cId))
                        return v;
            }
        }

        return null;
    }

    /*
     * Resets the fields that are not backed by the record's values to their defaults.
     */
    private void resetFields() {
        enabled = false;
        image = null;
        hidden = false;
    }
}
