/*
 * Posted after either the products loader or the categories loader finishes. It marks which one is
 * done and reports the item count to analytics. Once both flags are set it resets them, hides the
 * loading indicator and lays the data into the cells, so the layout is built once per pair of
 * loads.
 */
package com.selbelix.engine.modules.view;

import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.OverlayActivityIndicator;

class QuiltCountRunnable implements Runnable {
    final QuiltView view;
    final CartFetcher source;
    final boolean flag;

    QuiltCountRunnable(QuiltView quiltView, CartFetcher emptySet, boolean isError) {
        this.view = quiltView;
        this.source = emptySet;
        this.flag = isError;
    }

    @Override
    public void run() {
        if (source == view.productsLoader) {
            view.dataReady = true;
            int itemsCount = view.products.size();
            // Example with a batchSize of 20: 15 items with flag false gives true, 20 items with
            // flag true gives true, and 20 items with flag false gives false.
            boolean optIn = (itemsCount < source.batchSize && !flag) ||
                    (itemsCount == source.batchSize && flag);
            AnalyticsDispatcher.getInstance().setOptIn(optIn, itemsCount);
        } else if (source == view.categoriesLoader) {
            view.layoutRefreshing = true;
            int itemsCount = view.categories.size();
            boolean optIn = (itemsCount < source.batchSize && !flag) ||
                    (itemsCount == source.batchSize && flag);
            AnalyticsDispatcher.getInstance().setTrackingEnabled(optIn, itemsCount);
        }
        // Only the second of the two completions reaches this block. Resetting both flags first
        // means the next refresh must again wait for both loaders.
        if (view.dataReady && view.layoutRefreshing) {
            view.dataReady = false;
            view.layoutRefreshing = false;
            OverlayActivityIndicator.hideIndicator(view);
            view.assignDataToCells();
            view.showCurrentLayout();
        }
    }
}
