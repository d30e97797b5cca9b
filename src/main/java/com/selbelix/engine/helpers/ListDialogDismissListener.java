/*
 * When the dialog is dismissed, removes its message key from the shared last-shown times so that
 * message can show again at once, then runs any dismiss callback.
 */
package com.selbelix.engine.helpers;

import android.content.DialogInterface;

class ListDialogDismissListener implements DialogInterface.OnDismissListener {
    final ListDialogTask task;

    ListDialogDismissListener(ListDialogTask task) {
        this.task = task;
    }

    /**
     * Called when the dialog is dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        AppDialogs.lastShownTimes.remove(task.key);

        if (task.dismissCallback != null) {
            task.dismissCallback.onDismissed();
        }

    }
}
