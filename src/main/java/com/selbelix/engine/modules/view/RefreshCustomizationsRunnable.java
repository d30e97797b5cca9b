/*
 * Deferred call that makes the customizations view send its update.
 */
package com.selbelix.engine.modules.view;

class RefreshCustomizationsRunnable implements Runnable {
    final ItemCustomizationsView view;
    RefreshCustomizationsRunnable(ItemCustomizationsView view) {
        this.view = view;
    }
    @Override
    public void run() {
        view.sendUpdate();
    }
}
