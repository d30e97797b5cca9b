/*
 * Asks the grid for more content when scrolling nears the end, but only while its loading flag is
 * set.
 */
package com.selbelix.engine.modules.view;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {
    final GridContainerView owner;

    GridScrollListener(GridContainerView view) {
        owner = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (owner.loading) {
            // The check fires one item early. For example, with 20 items, first visible 15 and 4
            // visible, 19 >= 19 is true.
            boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;

            if (atEnd) {
                owner.onScrolledToEnd();
            }
        }
    }
}
