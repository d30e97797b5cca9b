/*
 * Appends a batch of loaded results to the category list, flags a relayout and refreshes the
 * adapter.
 */
package com.selbelix.engine.modules.view;

import java.util.ArrayList;

class ParallaxAddItemsRunnable implements Runnable {
    final CategoryParallaxView owner;
    final ArrayList items;

    ParallaxAddItemsRunnable(CategoryParallaxView view, ArrayList results) {
        owner = view;
        items = results;
    }

    @Override
    public void run() {
        owner.items.addAll(items);
        owner.needsRelayout = true;

        // The adapter is attached only when the view has none yet, which is normally the first
        // batch.
        if (owner.getAdapter() == null) {
            owner.setAdapter(owner.adapter);
        }

        owner.adapter.notifyDataSetChanged();
    }
}
