package com.selbelix.engine.modules.view;

import android.view.View;

import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Product;

/**
 * Opens all collections for an image cell and all products for a product cell; other items do
 * nothing.
 */
class QuiltItemOpenListener implements View.OnClickListener {

    final QuiltView.CellView holder;

    QuiltItemOpenListener(QuiltView.CellView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.cell.getItem() != null) {
            if (holder.cell.getItem() instanceof CartImage) {
                holder.owner.openAllCollections();
            } else if (holder.cell.getItem() instanceof Product) {
                holder.owner.openAllProducts();
            }
        }
    }
}
