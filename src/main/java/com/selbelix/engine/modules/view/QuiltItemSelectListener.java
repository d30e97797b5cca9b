package com.selbelix.engine.modules.view;

import android.view.View;

/**
 * Only cells of the current layout respond; a tap on another cell while one is active is ignored.
 */
class QuiltItemSelectListener implements View.OnClickListener {

    final QuiltView.CellView holder;

    QuiltItemSelectListener(QuiltView.CellView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.cell != null && holder.cell.getItem() != null && holder.cell.getLayoutIndex() == holder.owner.currentLayoutIndex) {
            if (holder.owner.activeCell == null) {
                holder.owner.activateCell(holder);
            } else if (holder.owner.activeCell == holder) {
                holder.owner.dismissActiveCell();
            }
        }
    }
}
