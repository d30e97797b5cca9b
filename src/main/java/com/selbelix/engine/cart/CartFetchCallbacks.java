/*
 * Declares the lifecycle of a cart fetch: start, cancel, reset and access to the cart being
 * filled. Each nested sub-interface adds one result hook for a single kind of payload: a message
 * string, a Filter, OrderItems, a CartSnapshot, a summary map or a list of Filters. CartFetcher
 * implements the base lifecycle.
 */
package com.selbelix.engine.cart;

import com.selbelix.engine.cart.model.CartSnapshot;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.OrderItems;

import java.util.ArrayList;
import java.util.HashMap;

public interface CartFetchCallbacks {

    Checkout getCart();

    void start();

    /**
     * Reports whether the cancel took effect; in CartFetcher that is true only when no fetch is
     * running.
     */
    boolean cancel();

    void reset();

    interface MessageCallback extends CartFetchCallbacks {
        void onMessage(String o);
    }

    interface ItemCallback extends CartFetchCallbacks {
        void onItem(Filter o);
    }

    interface GoodsChangeCallback extends CartFetchCallbacks {
        void onGoodsChanged(OrderItems o);
    }

    interface SummaryCallback extends CartFetchCallbacks {
        void onSummary(HashMap<String, Object> o);
    }

    interface DetailCallback extends CartFetchCallbacks {
        void onDetail(Filter o);
    }

    interface GoodsCallback extends CartFetchCallbacks {
        void onGoods(OrderItems filter);
    }

    interface AdjustmentCallback extends CartFetchCallbacks {
        void onAdjustment(CartSnapshot filter);
    }

    interface DetailsCallback extends CartFetchCallbacks {
        void onDetails(ArrayList<Filter> o);
    }

    interface GoodsUpdateCallback extends CartFetchCallbacks {
        void onGoodsUpdated(OrderItems filter);
    }
}
