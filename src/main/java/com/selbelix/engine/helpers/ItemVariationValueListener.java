package com.selbelix.engine.helpers;

/**
 * Receives the value view the user selected.
 */
public interface ItemVariationValueListener {
    void onValueSelected(ItemVariationValueView view);
}
