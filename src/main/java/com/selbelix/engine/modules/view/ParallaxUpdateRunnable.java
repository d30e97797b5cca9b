/*
 * Applies the end of a load: sets whether the loading footer shows, clears isLoading so the next
 * load can start, and refreshes the list.
 */
package com.selbelix.engine.modules.view;

class ParallaxUpdateRunnable implements Runnable {
    final CategoryParallaxView owner;
    final boolean visible;

    ParallaxUpdateRunnable(CategoryParallaxView view, boolean loadingVisible) {
        owner = view;
        visible = loadingVisible;
    }

    @Override
    public void run() {
        // A relayout is requested only when the footer's visibility actually changes.
        if (owner.showLoadingFooter != visible) {
            owner.needsRelayout = true;
        }
        owner.showLoadingFooter = visible;
        owner.isLoading = false;
        owner.adapter.notifyDataSetChanged();
    }
}
