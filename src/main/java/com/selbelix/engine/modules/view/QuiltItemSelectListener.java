/*
 * Toggles the quilt's active cell on tap. It acts only on cells that have a record and belong to
 * the layout currently shown.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class QuiltItemSelectListener implements View.OnClickListener {

    final QuiltView.CellView holder;

    QuiltItemSelectListener(QuiltView.CellView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.cell != null && holder.cell.getRecord() != null && holder.cell.getLayoutIndex() == holder.quiltView.currentLayoutIndex) {
            // With no active cell, the tap activates this one; tapping the active cell dismisses
            // it. While another cell is active, taps on other cells are ignored.
            if (holder.quiltView.activeCell == null) {
                holder.quiltView.activateCell(holder);
            } else if (holder.quiltView.activeCell == holder) {
                holder.quiltView.dismissActiveCell();
            }
        }
    }
}
