/*
 * Handles the positive button of a confirmation dialog by closing it and reporting true to the
 * task's callback.
 */
package com.selbelix.engine.helpers;

import android.content.DialogInterface;

/*Listener for the positive button on the confirmation dialog*/
class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask task;

    ConfirmPositiveListener(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With a null callback, clicking only dismisses the dialog.
        if (task.callback != null)
            task.callback.onResult(true);
    }
}
