/*
 * Requests order updates for an OrderItems set passed through onGoodsUpdated and publishes them as
 * one list. The order's values go under a single "Order" key in the query. The collected "Update"
 * records are then turned, in assertNotAbstract, into OrderUpdate objects and posted together
 * through postResultList.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartMultipleFetcher;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CartAPIXMLCartOrderUpdateFetcher extends CartMultipleFetcher implements CartFetchCallbacks.GoodsUpdateCallback {

    protected OrderItems order; // order

    // CartFetchCallbacks interface implementation
    @Override
    public void onGoodsUpdated(OrderItems xx) {
        order = xx;
    }

    @Override
    protected String buildUrlParams() {
        String url = "?X-OPERATION=GetOrderUpdate&";
        if (order != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Order", order.values);

            url = "?X-OPERATION=GetOrderUpdate&".concat(QueryStringUtils.toQueryString(params));
        }

        return url;
    }

    @Override
    protected String getRootElementName() {
        return "Update";
    }

    @Override
    protected void assertNotAbstract() {
        ArrayList<Object> updates = new ArrayList<Object>();
        // Entries for which ValueParser.toMap returns null are dropped. The posted list can
        // therefore be shorter than items, and it is empty when nothing converts.
        for(Object item: items){
            HashMap<String, Object> input = ValueParser.toMap(item);
            if (input != null) {
                OrderUpdate upd = new OrderUpdate(input);
                updates.add(upd);
            }
        }

        // publish result
        postResultList(updates);
    }
}
