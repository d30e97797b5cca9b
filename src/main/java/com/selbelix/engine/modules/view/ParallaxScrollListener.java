/*
 * Snaps the category list to a whole page once scrolling stops between pages.
 */
package com.selbelix.engine.modules.view;

import android.support.v7.widget.RecyclerView;

class ParallaxScrollListener extends RecyclerView.OnScrollListener {
    final CategoryParallaxView owner;

    ParallaxScrollListener(CategoryParallaxView view) {
        owner = view;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only an idle list with an unaligned offset is snapped, so a smooth scroll that ends
        // aligned does not trigger another.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && owner.layoutManager.isScrollUnaligned()) {
            int index = owner.layoutManager.getCurrentPageIndex();
            owner.smoothScrollToPosition(index);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
