/*
 * Builds the BuyerLogin request query from parameters handed over through onSummary, and posts the
 * single returned record, as its raw map, as the result. onSummary must run before the URL is
 * built, or the parameters are left out.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartSingleFetcher;
import com.selbelix.engine.helpers.QueryStringUtils;

import java.util.HashMap;

public class CartAPIXMLCartBuyerLoginFetcher extends CartSingleFetcher implements CartFetchCallbacks.SummaryCallback {

    protected HashMap<String, Object> loginParams; // login parameters

    // CartFetchCallbacks interface implementation
    @Override
    public void onSummary(HashMap<String, Object> xx) {
        loginParams = xx;
    }

    @Override
    protected void onSingleRecord(HashMap<String, Object> xx) {
        postResult((Object) xx);
    }

    @Override
    protected String buildUrlParams() {
        // With no parameters the query is only the operation and a trailing ampersand,
        // "?X-OPERATION=BuyerLogin&".
        return loginParams != null ? "?X-OPERATION=BuyerLogin&".concat(QueryStringUtils.toQueryString(loginParams))
                : "?X-OPERATION=BuyerLogin&";
    }

    @Override
    protected String getRootElementName() {
        return null;
    }
}
