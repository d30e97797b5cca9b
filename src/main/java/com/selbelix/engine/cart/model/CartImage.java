package com.selbelix.engine.cart.model;

import android.graphics.Bitmap;

/**
 * A record that also carries two fields kept outside its values map.
 */
public class CartImage extends Record {
    public CartImage() {
        super();
        resetFields();
    }

    /**
     * Neither field is stored in values, so merging or deep-copying the map never carries them.
     */
    public boolean enabled;

    public Bitmap image;

    /*
     * Resets the fields that are not backed by the record's values to their defaults.
     */
    private void resetFields() {
        enabled = false;
        image = null;
    }

}
