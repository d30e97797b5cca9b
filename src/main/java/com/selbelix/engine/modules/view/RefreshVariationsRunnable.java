/*
 * Deferred call that makes the variations view send its item update.
 */
package com.selbelix.engine.modules.view;

class RefreshVariationsRunnable implements Runnable {
    final ItemVariationsViewOld view;
    RefreshVariationsRunnable(ItemVariationsViewOld view) {
        this.view = view;
    }
    @Override
    public void run() {
        view.sendItemUpdate();
    }
}
