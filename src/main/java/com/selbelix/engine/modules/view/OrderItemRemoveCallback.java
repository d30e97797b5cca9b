/*
 * Runs after the user answers a remove-item confirmation; declining does nothing. Removing sets
 * the item's quantity to 0.
 */
package com.selbelix.engine.modules.view;

import com.selbelix.engine.helpers.AppDialogs;

import java.util.HashMap;

class OrderItemRemoveCallback implements AppDialogs.ConfirmCallback {

    final OrderItemView view;
    final HashMap map;
    final int position;

    OrderItemRemoveCallback(OrderItemView view, HashMap map, int position) {
        this.view = view;
        this.map = map;
        this.position = position;
    }

    @Override
    public void onResult(boolean selection) {
        if (!selection) {
            return;
        }
        // When only one item remains, the adapter is not refreshed and action-mode invalidation is
        // posted with a zero delay.
        if (view.orderItems.size() == 1) {
            view.updateQuantity(map, 0, this.position);
            view.invalidateActionModeDelayed(0L);
        } else {
            // The position is deselected before the quantity change, so the removed row does not
            // stay in the adapter's selection.
            if (view.itemAdapter.isSelected(this.position)) {
                view.itemAdapter.toggleSelection(this.position);
            }
            view.updateQuantity(map, 0, this.position);
            view.refreshAdapter();
            view.invalidateActionMode();
        }
    }
}
