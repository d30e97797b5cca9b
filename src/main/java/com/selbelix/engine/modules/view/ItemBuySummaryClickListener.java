/*
 * Passes a click on the attached view to the summary view's add-to-cart handling, together with
 * the clicked view.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class ItemBuySummaryClickListener implements View.OnClickListener {
    final ItemBuySummaryView owner;

    ItemBuySummaryClickListener(ItemBuySummaryView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.addToCart(v);
    }
}
