package com.selbelix.engine.cart.fetchers;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.xml.CartPagedListFetcher;
import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.helpers.UrlUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Pages through categories and posts each "Category" record as a CartImage. A filter from
 * onDetail limits the list to children of its "ParentId".
 */
public class CartAPIXMLCartCategoryListFetcher extends CartPagedListFetcher implements CartFetchCallbacks.DetailCallback {

    protected Filter categoryFilter; // category filter

    // methods to be implemented by concrete Fetchers which extend CartPagedListFetcher
    @Override
    protected String getRootElementName() {
        return "Category";
    }

    // CartFetchCallbacks interface implementation
    @Override
    public void onDetail(Filter detail) {
        this.categoryFilter = detail;
    }

    @Override
    protected void onRecord(HashMap<String, Object> record) {
        CartImage category = new CartImage();
        category.values = record;
        postResult(category);
    }

    @Override
    protected String buildUrlParams() {
        String categotyId = null;
        if (categoryFilter != null) {
            categotyId = (String) categoryFilter.values.get("ParentId");
        }

        final int pageNum = generation;
        final int size = batchSize;
        // Locale.US keeps %d as ASCII digits whatever the device locale. For example, page 2 with
        // 20 per page gives "Paging[ElementsPerPage]=20&Paging[PageNumber]=2&".
        String url = String.format(Locale.US,"?X-OPERATION=GetCategoryList&Paging[ElementsPerPage]=%d&Paging[PageNumber]=%d&", size, pageNum);

        // Without a ParentId, no filter is added and all categories are paged.
        if(categotyId != null) {
            url = url.concat(String.format(Locale.US, "Filter[Field]=ParentId&Filter[Relation]=Equal&Filter[Value]=%s&",
                    UrlUtils.urlEncode(categotyId)));
        }

        return url;
    }
}
