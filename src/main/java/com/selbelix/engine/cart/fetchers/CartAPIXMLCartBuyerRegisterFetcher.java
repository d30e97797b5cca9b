/*
 * Builds the BuyerRegister request from a CartSnapshot given through onAdjustment, and posts the
 * single returned record, as its raw map, as the result. The snapshot's values are nested under
 * one "Buyer" key before QueryStringUtils turns them into query parameters, so onAdjustment must
 * come before the URL is built.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartSingleFetcher;
import com.selbelix.engine.cart.model.CartSnapshot;
import com.selbelix.engine.helpers.QueryStringUtils;

import java.util.HashMap;

public class CartAPIXMLCartBuyerRegisterFetcher extends CartSingleFetcher implements CartFetchCallbacks.AdjustmentCallback {

    protected CartSnapshot buyer; // buyer to register

    // CartFetchCallbacks interface implementation
    @Override
    public void onAdjustment(CartSnapshot xx) {
        buyer = xx;
    }

    @Override
    protected void onSingleRecord(HashMap<String, Object> xx) {
        postResult((Object) xx);
    }

    @Override
    protected String buildUrlParams() {
        // With no buyer set, this operation-only string is returned unchanged.
        String url = "?X-OPERATION=BuyerRegister&";
        if (buyer != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Buyer", buyer.values);

            url = "?X-OPERATION=BuyerRegister&".concat(QueryStringUtils.toQueryString(params));
        }
        return url;
    }

    @Override
    protected String getRootElementName() {
        return null;
    }
}
