/*
 * Pages through catalog items like the single-filter list fetcher, but takes a list of Filter
 * objects from onDetails and sends each one as an indexed Filter[n] triple of Field, Relation and
 * Value. Each record under the "Item" element is posted as a Product. Paging uses the inherited
 * generation and batchSize values as page number and page size.
 */
package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartPagedListFetcher;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CartAPIXMLCartItemListFetcher_ver2 extends CartPagedListFetcher implements CartFetchCallbacks.DetailsCallback {

    protected ArrayList<Filter> filters; // items filter

    // methods to be implemented by concrete Fetchers which extend CartPagedListFetcher
    @Override
    protected String getRootElementName() {
        return "Item";
    }

    // CartFetchCallbacks interface implementation
    @Override
    public void onDetails(ArrayList<Filter> details) {
        this.filters = details;
    }

    @Override
    protected void onRecord(HashMap<String, Object> record) {
        Product product = new Product();
        product.values = record;
        postResult(product);
    }

    @Override
    protected String buildUrlParams() {
        final int pageNum = generation;
        final int size = batchSize;
        String url = String.format(Locale.US,"?X-OPERATION=GetItemList&Paging[ElementsPerPage]=%d&Paging[PageNumber]=%d&", size, pageNum);

        // A null or empty list adds nothing beyond the paging parameters.
        if(filters != null && filters.size() > 0) {
            StringBuilder sb = new StringBuilder();

            // counter numbers only the filters actually written, so skipped entries leave no gaps.
            // With three filters where the second has an empty Field, the output uses indexes 0
            // and 1.
            int counter = 0;
            for (int i=0; i<filters.size(); ++i) {
                Filter f = filters.get(i);
                String fieldName = (String) f.values.get("Field");
                fieldName = UrlUtils.urlEncode(fieldName);
                String fieldRelation = (String) f.values.get("Relation");
                fieldRelation = UrlUtils.urlEncode(fieldRelation);
                String fieldValue = (String) f.values.get("Value");
                fieldValue = UrlUtils.urlEncode(fieldValue);

                // Fill the filter with actual values
                if(fieldName.length() > 0 && fieldRelation.length() > 0) {
                    // An empty Value is still written, for example as "Filter[0][Value]=&"; only
                    // Field and Relation decide whether a filter is kept.
                    sb.append(String.format(Locale.US, "Filter[%d][Field]=%s&Filter[%d][Relation]=%s&Filter[%d][Value]=%s&",
                            counter, fieldName, counter, fieldRelation, counter, fieldValue));
                    counter++;
                }
            }

            url = url.concat(sb.toString());
        }

        return url;
    }
}
