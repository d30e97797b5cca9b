package com.selbelix.engine.cart;

import java.util.ArrayList;

/**
 * Receives the batches, errors and final status of a CartFetcher, with the fetcher passed back so
 * the source is known.
 */
public interface CartFetcherListener {
    void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items);

    void onError(CartFetcher fetcher, Throwable ex);

    void onLoadFinished(CartFetcher fetcher, boolean loaded);
}
