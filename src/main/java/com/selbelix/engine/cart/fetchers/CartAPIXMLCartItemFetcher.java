/*
 * Requests one catalog item by the id delivered through onMessage and posts it wrapped in a
 * Product. The id is URL-encoded into an Id parameter, so onMessage must set it before the URL is
 * built.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartSingleFetcher;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.UrlUtils;

import java.util.HashMap;
import java.util.Locale;

public class CartAPIXMLCartItemFetcher extends CartSingleFetcher implements CartFetchCallbacks.MessageCallback {

    protected String itemId; // item id

    // CartFetchCallbacks interface implementation
    @Override
    public void onMessage(String xx) {
        itemId = xx;
    }

    @Override
    protected void onSingleRecord(HashMap<String, Object> xx) {
        postResult(new Product(xx));
    }

    @Override
    protected String buildUrlParams() {
        // For id "42" this gives "?X-OPERATION=GetSingleItem&Id=42&".
        return String.format(Locale.US, "?X-OPERATION=GetSingleItem&Id=%s&", UrlUtils.urlEncode(itemId));
    }

    @Override
    protected String getRootElementName() {
        return "Item";
    }
}
