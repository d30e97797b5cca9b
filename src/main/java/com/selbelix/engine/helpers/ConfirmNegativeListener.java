package com.selbelix.engine.helpers;

import android.content.DialogInterface;

/*Listener for the negative default button of the confirmation dialog*/
class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask task;

    ConfirmNegativeListener(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses, then reports false. With a null callback the dialog just closes.
        dialog.dismiss();
        if (task.callback != null)
            task.callback.onResult(false);
    }
}
