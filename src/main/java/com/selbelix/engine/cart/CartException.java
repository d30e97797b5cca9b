/*
 * Wraps a failed cart access in a checked exception that can carry a list of structured errors.
 * fromResponse turns the "Detail" entries of a response map into CartError records and passes them
 * to fromErrors, which picks the message and attaches the list.
 */
package com.selbelix.engine.cart;

import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CartException extends Exception {

    /**
     * Set only by fromErrors; an exception made with the plain constructor keeps null here.
     */
    private ArrayList<CartError> errors = null;

    public CartException(String message) {
        super(message);
    }

    public static class CartError {
        public String code;
        public String message;
        public String parameter;
    }


    /**
     * The message comes from the first error, so errors with messages "A" and "B" give "A". An
     * empty list keeps "Unknown cart access error", and a null list is replaced by an empty one.
     */
    public static CartException fromErrors(ArrayList<CartError> errors) {
        String msg = "Unknown cart access error";
        if (errors != null) {
            if (errors.size() > 0) {
                msg = errors.get(0).message;
            }
        } else {
            errors = new ArrayList<>();
        }
        CartException ex = new CartException(msg);
        ex.errors = errors;
        return ex;
    }

    public static CartException fromResponse(HashMap<String, Object> map) {
        ArrayList<CartError> errors = new ArrayList<>();
        // Entries that are not maps, or that have no "Error" value, are skipped. A response with
        // no usable details therefore gives an empty list and the default message.
        for (Object od : CollectionUtils.getOrCreateList(map, "Detail", false)) {
            HashMap<String, Object> detail = ValueParser.toMap(od);
            if (detail != null) {
                String errorCode = ValueParser.toStr(detail.get("Error"));
                if (errorCode != null) {
                    CartError ce = new CartError();
                    ce.code = errorCode;
                    // Message and Parameter are cast straight from the map, so either may be null
                    // when the key is absent.
                    ce.message = (String) detail.get("Message");
                    ce.parameter = (String) detail.get("Parameter");
                    errors.add(ce);
                }
            }
        }
        return fromErrors(errors);
    }

}
