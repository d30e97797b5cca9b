/*
 * Fetches payment methods for the order given through onGoods and posts them together as a list of
 * Note objects. The order's values are nested under an "Order" key in the query, or left out if no
 * order was set. Each "PaymentMethod" entry in items that ValueParser.toMap turns into a map
 * becomes one Note.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartMultipleFetcher;
import com.selbelix.engine.cart.model.Note;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CartAPIXMLCartPaymentMethodsFetcher extends CartMultipleFetcher implements CartFetchCallbacks.GoodsCallback {

    protected OrderItems order; // order

    // CartFetchCallbacks interface implementation
    @Override
    public void onGoods(OrderItems xx) {
        order = xx;
    }

    @Override
    protected String buildUrlParams() {
        String url = "?X-OPERATION=GetPaymentMethods&";
        if (order != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Order", order.values);

            url = "?X-OPERATION=GetPaymentMethods&".concat(QueryStringUtils.toQueryString(params));
        }

        return url;
    }

    @Override
    protected String getRootElementName() {
        return "PaymentMethod";
    }

    @Override
    protected void assertNotAbstract() {
        ArrayList<Object> notes = new ArrayList<Object>();
        // A null map from toMap skips that entry instead of adding a Note, so an empty or wholly
        // unconvertible items list still posts an empty list.
        for(Object item: items){
            HashMap<String, Object> input = ValueParser.toMap(item);
            if (input != null) {
                Note note = new Note(input);
                notes.add(note);
            }
        }

        // publish result
        postResultList(notes);
    }
}
