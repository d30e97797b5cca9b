/*
 * Opens the cell held by this holder when the user taps it, through the quilt view's openCell.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class QuiltItemClickListener implements View.OnClickListener {
    final QuiltView.CellView holder;

    QuiltItemClickListener(QuiltView.CellView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.quiltView.openCell(holder.cell);
    }
}
