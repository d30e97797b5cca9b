/*
 * Models one cart line whose values map holds "Quantity", "ItemId" and a "Combination" map listing
 * chosen "Variation" entries (Id plus ValueId) and "Customization" entries (Id plus free-text
 * Value). setVariation and setCustomization build that Combination, updating an entry with the
 * same Id instead of adding another. combinationOf flattens the chosen variations into an
 * Id-to-ValueId map, which findOverride checks through matchesOption against a Product's
 * "Combination" list to pick an "Override" map. describeOptions turns the same choices into a
 * readable label using names found in a Product, and priceOf gives a plain quantity-times-price
 * figure.
 */
package com.selbelix.engine.cart.model;

import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LineItem extends Record {

    public LineItem() {
        super();
        clearProduct();
    }

    public LineItem(HashMap<String, Object> values) {
        super(values);
        // The caller's map is kept as is, not copied, so later changes through this item also
        // change that map.
        clearProduct();
    }

    // Use product's base price times quantity. Note: this doesn't take variations, option prices etc.
    public static Number priceOf(HashMap<String, Object> lineItem, Product productData) {

        // Quantity and Price both go through ValueParser.toNumber; if either comes back null the
        // result is null, not zero, and OrderItems.totalPrice then returns null for the whole
        // order.
        Number qObj = ValueParser.toNumber(lineItem.get("Quantity"));
        if (qObj==null)
            return null;

        Number priceObj = ValueParser.toNumber(productData.values.get("Price"));
        if (priceObj==null)
            return null;

        // Worked in float: Quantity 3 and Price 2.5 give 7.5, boxed as a Float; the item's
        // Combination choices never change this figure.
        return qObj.floatValue() * priceObj.floatValue();
    }

    private void clearProduct() {
        product = null;
    }

    // Note: we don't check that cart combo is legit in product menu, or that values are on variation lists etc.
    public static boolean matchesOption(HashMap<String, Object> combo, HashMap<String, Object> option) {

        // Must have the corresponding cartOption var, and also one of the correct option values
        String optionId = (String) option.get("Id");
        // option is one variation map from a product combination: its "Id" names the option and
        // its "ValueId" list holds the accepted value ids, while combo is the flat map built by
        // combinationOf.
        if (optionId==null)
            return false;

        // No choice for this option means no match; e.g. combo {size: m} never matches an option
        // whose Id is color.
        String cartOptionValueId = (String) combo.get(optionId);
        if (cartOptionValueId==null)
            return false;

        // Cond for success: must be an occurence
        ArrayList<Object> optionValues = CollectionUtils.getOrCreateList(option, "ValueId", false);
        // Matching is exact string equality against each listed id, so choice m matches a list [s,
        // m] but not [S, M].
        if (optionValues!=null) {
            for (Object ov : optionValues) {
                String optionValueId = (String) ov;
                if (cartOptionValueId.equals(optionValueId))
                    return true;
            }
        }

        // Not found
        return false;
    }

    /**
     * Returns the "Override" map of the first product combination whose variations all match this
     * item's choices; null when the item has no Combination, nothing matches, or the first match
     * has no map Override.
     */
    public HashMap<String, Object> findOverride(Product productData) {

        // Selected options of this line item
        HashMap<String, Object> lineItemOptions = ValueParser.toMap(values.get("Combination"));
        if (lineItemOptions!=null) {

            // Flattening first lets each variation be checked with one map lookup instead of
            // rescanning the item's list.
            HashMap<String, Object> combo = combinationOf(lineItemOptions);

            ArrayList<Object> combinations = CollectionUtils.getOrCreateList(productData.values, "Combination", false);
            if (combinations!=null) {
                for (Object o : combinations) {
                    HashMap<String, Object> currCombo = ValueParser.toMap(o); // must be an object
                    if (currCombo!=null) {

                        // Find the first combination whose variations all match the selected options

                        boolean match = true;
                        // A combination with no Variation list is skipped as a non-match, yet one
                        // with an empty list matches every item and its Override is used.
                        ArrayList<Object> variations = (ArrayList) CollectionUtils.getOrCreateList(currCombo, "Variation", false);
                        if (variations!=null) {
                            for (Object vObj : variations) {
                                HashMap<String, Object> variation = ValueParser.toMap(vObj); // must be an object
                                // Entries that are not maps are skipped and do not break the
                                // match.
                                if (variation!=null)
                                    if (!matchesOption(combo, variation)) {
                                        match = false;
                                        break;
                                    }
                            }

                            // The search stops at the first match even when it has no usable
                            // Override; later combinations are never tried.
                            if (match) {
                                Object overrideObj = currCombo.get("Override");
                                if (overrideObj!=null)
                                    if (overrideObj instanceof HashMap)
                                        return ValueParser.toMap(overrideObj);
                                return null;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Creates a new line item holding only the option's "Id", when present; Quantity, ItemId and
     * Combination stay unset and product is null.
     */
    public static LineItem withId(HashMap<String, Object> option) {

        LineItem lineItem = new LineItem();

        String id = (String) option.get("Id");
        if (id!=null)
            lineItem.values.put("Id", id);

        return lineItem;
    }

    /**
     * Builds a label of "Name: Value" pairs from the chosen variations and then the
     * customizations, e.g. "Size: Large, Engraving: Happy…", and returns null when no pair can be
     * resolved against productData.
     */
    public String describeOptions(Product productData) {

        HashMap<String, Object> combo = ValueParser.toMap(values.get("Combination"));
        String str = null;

        if (combo!=null) {
            // Reads the Combination's own Variation list, not the flattened combinationOf map, so
            // the label keeps the order in which choices were stored.
            ArrayList<Object> variations = (ArrayList) CollectionUtils.getOrCreateList(combo, "Variation", false);
            if (variations!=null) {
                for (Object vObj : variations) {
                    HashMap<String, Object> variation = ValueParser.toMap(vObj); // must be an object
                    if (variation!=null) {
                        String variationId = (String) variation.get("Id");
                        if (variationId!=null) {
                            String variationValueId = (String) variation.get("ValueId");
                            if (variationValueId!=null) {

                                // Got a full Variation Set+Value ref. Lookup the name of the variation
                                HashMap<String, Object> variationData = productData.findVariation(variationId);
                                if (variationData!=null) {

                                    // Both the variation and its chosen value must exist in the
                                    // product and carry a Name; an id that can't be resolved is
                                    // left out of the label without error.
                                    HashMap<String, Object> variationValueData = Product.findValue(variationValueId, variationData);
                                    if (variationValueData!=null) {

                                        String variationName = (String) variationData.get("Name");
                                        if (variationName!=null) {

                                            String variationValueName = (String) variationValueData.get("Name");
                                            if (variationValueName!=null) {

                                                // The first pair starts the string; each later pair
                                                // is appended after a comma and a space.
                                                if (str==null)
                                                    str = String.format(Locale.US, "%s: %s", variationName, variationValueName);
                                                else
                                                    str += String.format(Locale.US, ", %s: %s", variationName, variationValueName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Customizations are handled after all variations, so their pairs always follow the
            // variation pairs.
            ArrayList<Object> customizations = (ArrayList) CollectionUtils.getOrCreateList(combo, "Customization", false);
            if (customizations!=null) {
                for (Object vObj : customizations) {
                    HashMap<String, Object> customization = ValueParser.toMap(vObj); // must be an object
                    if (customization!=null) {
                        String customizationId = (String) customization.get("Id");
                        if (customizationId!=null) {
                            String customizationValue = (String) customization.get("Value");
                            if (customizationValue!=null) {

                                // Got a full Customization ref. Lookup the name of the customization
                                HashMap<String, Object> variationData = productData.findCustomization(customizationId);
                                // The name comes from the product's Customization list, matched by
                                // Id, while the value shown is the item's own text.
                                if (variationData!=null) {
                                    String variationName = (String) variationData.get("Name");
                                    if (variationName!=null) {

                                        // Shorten the value to 5 characters plus an ellipsis
                                        int len = customizationValue.length();
                                        // Example: "Birthday" (8 characters) becomes "Birth"
                                        // followed by an ellipsis, while "Hi" is kept whole
                                        // without one.
                                        String customizationValueName = customizationValue.substring(0, Math.min(5, len));
                                        if (len > 5)
                                            customizationValueName += "\u2026";

                                        if (str==null)
                                            str = String.format(Locale.US, "%s: %s", variationName, customizationValueName);
                                        else
                                            str += String.format(Locale.US, ", %s: %s", variationName, customizationValueName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return str;
    }

    /**
     * Object reference kept outside values, so merges, copies and setValues on the map neither
     * carry nor clear it.
     */
    public Product product;


    /**
     * Returns a new map from each variation's Id to its ValueId; entries missing either are
     * dropped and a repeated Id keeps the later ValueId. Example: [{Id: size, ValueId: m}, {Id:
     * color, ValueId: red}] gives {size: m, color: red}, and no Variation list gives an empty map.
     */
    public static HashMap<String, Object> combinationOf(HashMap<String, Object> lineItemCombination) {

        // Sort variations into a map so we can run through each option rather than run through each variation!
        HashMap<String, Object> combo = new HashMap<>();
        ArrayList<Object> variations = (ArrayList) CollectionUtils.getOrCreateList(lineItemCombination, "Variation", false);
        if (variations!=null) {
            for (Object vObj : variations) {
                HashMap<String, Object> variation = ValueParser.toMap(vObj); // must be an object
                if (variation!=null) {
                    String k = (String) variation.get("Id");
                    String v = (String) variation.get("ValueId");
                    if (k!=null && v!=null)
                        combo.put(k, v);
                }
            }
        }

        return combo;
    }

    /**
     * Stores optionValue as the ValueId of the variation with Id optionId inside Combination, so
     * repeated calls keep one entry per option; e.g. setting size to m and then to l leaves a
     * single size entry holding l.
     */
    public void setVariation(String optionId, String optionValue) {

        HashMap<String, Object> choices = ValueParser.toMap(values.get("Combination"));
        // The Combination map is created and stored on the item before the list is fetched, so the
        // list ends up inside this item's values.
        if (choices==null) {
            choices = new HashMap<>();
            values.put("Combination", choices);
        }

        // Check if we have already such an option, if so simply overwrite its value
        ArrayList<Object> variations = (ArrayList) CollectionUtils.getOrCreateList(choices, "Variation", true);
        for (Object vObj : variations) {
            HashMap<String, Object> variation = ValueParser.toMap(vObj); // must be an object
            if (variation==null)
                continue;
            String currentOptionId = (String) variation.get("Id");
            if (currentOptionId==null)
                continue;
            // A null optionId matches no stored entry, so it is appended as a new entry with a
            // null Id.
            if (currentOptionId.equals(optionId)) {
                variation.remove("ValueId");
                variation.put("ValueId", optionValue);
                return; // done!
            }
        }

        // Not found, so create new
        HashMap<String, Object> variation = new HashMap<>();
        variation.put("Id", optionId);
        variation.put("ValueId", optionValue);
        // New choices go to the end of the list, which is the order describeOptions prints them
        // in.
        variations.add(variation);
    }

    // Same as setVariation, but for customizations, which hold a free "Value" instead of a "ValueId"
    public void setCustomization(String optionId, String optionValue) {

        HashMap<String, Object> choices = ValueParser.toMap(values.get("Combination"));
        if (choices==null) {
            choices = new HashMap<>();
            values.put("Combination", choices);
        }

        // Check if we have already such an option, if so simply overwrite its value
        ArrayList<Object> customizations = (ArrayList) CollectionUtils.getOrCreateList(choices, "Customization", true);
        for (Object vObj : customizations) {
            HashMap<String, Object> variation = ValueParser.toMap(vObj); // must be an object
            if (variation==null)
                continue;
            String currentOptionId = (String) variation.get("Id");
            if (currentOptionId==null)
                continue;
            // The free text is stored whole; it is only shortened for display in describeOptions.
            if (currentOptionId.equals(optionId)) {
                variation.remove("Value");
                variation.put("Value", optionValue);
                return; // done!
            }
        }

        // Not found, so create new
        HashMap<String, Object> variation = new HashMap<>();
        variation.put("Id", optionId);
        variation.put("Value", optionValue);
        customizations.add(variation);
    }
}
