/*
 * Fetches shipping methods for the order given through onGoodsChanged and posts them together as a
 * list of Shipping objects. The query is built as in the payment-methods fetcher: the order's
 * values go under "Order", or only the operation name is sent when no order is set.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartMultipleFetcher;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.Shipping;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CartAPIXMLCartShippingMethodsFetcher extends CartMultipleFetcher implements CartFetchCallbacks.GoodsChangeCallback {

    protected OrderItems order; // order

    // CartFetchCallbacks interface implementation
    @Override
    public void onGoodsChanged(OrderItems xx) {
        order = xx;
    }

    @Override
    protected String buildUrlParams() {
        String url = "?X-OPERATION=GetShippingMethods&";
        if (order != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Order", order.values);

            url = "?X-OPERATION=GetShippingMethods&".concat(QueryStringUtils.toQueryString(params));
        }

        return url;
    }

    @Override
    protected String getRootElementName() {
        return "ShippingMethod";
    }

    @Override
    protected void assertNotAbstract() {
        ArrayList<Object> shipments = new ArrayList<Object>();
        // Each "ShippingMethod" entry in items goes through ValueParser.toMap, and only non-null
        // maps become Shipping objects, in their original order. The whole list is sent in one
        // postResultList call.
        for(Object item: items){
            HashMap<String, Object> input = ValueParser.toMap(item);
            if (input != null) {
                Shipping shipment = new Shipping(input);
                shipments.add(shipment);
            }
        }

        // publish result
        postResultList(shipments);
    }
}
