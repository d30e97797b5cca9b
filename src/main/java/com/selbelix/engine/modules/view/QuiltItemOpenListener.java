/*
 * Opens the full listing that matches the type of the cell's record. A CartImage opens all
 * collections and a Product opens all products. A null record or any other type does nothing.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.cart.model.Product;

class QuiltItemOpenListener implements View.OnClickListener {

    final QuiltView.CellView holder;

    QuiltItemOpenListener(QuiltView.CellView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.cell.getRecord() != null) {
            if (holder.cell.getRecord() instanceof CartImage) {
                holder.quiltView.openAllCollections();
            } else if (holder.cell.getRecord() instanceof Product) {
                holder.quiltView.openAllProducts();
            }
        }
    }
}
