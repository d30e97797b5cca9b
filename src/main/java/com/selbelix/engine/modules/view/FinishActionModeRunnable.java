/*
 * Meant to be posted for deferred execution. The action mode is finished first and
 * unconditionally. The view controller is looked up through ModuleManager only when the runnable
 * runs, so the controller that owns the view at that moment is the one cleared.
 */
package com.selbelix.engine.modules.view;

import android.view.ActionMode;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.modules.ModuleManager;

/**
 * Ends the action mode, then clears it from the navigation controller when one is found.
 */
class FinishActionModeRunnable implements Runnable {
    final OrderItemView view;
    final ActionMode mode;

    FinishActionModeRunnable(OrderItemView view, ActionMode mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void run() {
        mode.finish();
        BaseViewController viewController = ModuleManager.getInstance().findViewController(view);
        if (viewController != null && viewController.navigationController != null) {
            viewController.navigationController.clearActionMode();
        }
    }
}
