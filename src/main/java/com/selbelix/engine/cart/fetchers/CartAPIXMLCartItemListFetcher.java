/*
 * Pages through catalog items and posts each "Item" record as a Product. An optional Filter from
 * onItem can narrow the list by its "Title" and "CategoryId" values, and each value that is
 * present adds its own filter triple after the paging parameters.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartPagedListFetcher;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.UrlUtils;

import java.util.HashMap;
import java.util.Locale;

public class CartAPIXMLCartItemListFetcher extends CartPagedListFetcher implements CartFetchCallbacks.ItemCallback {

    protected Filter itemFilter; // items filter

    // methods to be implemented by concrete Fetchers which extend CartPagedListFetcher
    @Override
    protected String getRootElementName() {
        return "Item";
    }

    // CartFetchCallbacks interface implementation
    @Override
    public void onItem(Filter items) {
        this.itemFilter = items;
    }

    @Override
    protected void onRecord(HashMap<String, Object> record) {
        Product product = new Product();
        product.values = record;
        postResult(product);
    }

    @Override
    protected String buildUrlParams() {
        String title = null; String categotyId = null;
        // Without a filter both values stay null, and only the paging parameters are sent.
        if (itemFilter != null) {
            title = (String) itemFilter.values.get("Title");
            categotyId = (String) itemFilter.values.get("CategoryId");
        }

        // The inherited generation counter is sent as the page number and batchSize as the page
        // size. For example, size 20 and page 3 give
        // "Paging[ElementsPerPage]=20&Paging[PageNumber]=3&".
        final int pageNum = generation;
        final int size = batchSize;
        String url = String.format(Locale.US,"?X-OPERATION=GetItemList&Paging[ElementsPerPage]=%d&Paging[PageNumber]=%d&", size, pageNum);

        // Title uses a Contains match and CategoryId an Equal match. When both are set, both
        // triples are appended, Title first, each value URL-encoded.
        if(title != null) {
            url = url.concat(String.format(Locale.US, "Filter[Field]=Title&Filter[Relation]=Contains&Filter[Value]=%s&",
                    UrlUtils.urlEncode(title)));
        }
        if(categotyId != null) {
            url = url.concat(String.format(Locale.US, "Filter[Field]=CategoryId&Filter[Relation]=Equal&Filter[Value]=%s&",
                    UrlUtils.urlEncode(categotyId)));
        }

        return url;
    }
}
