package com.selbelix.engine.helpers;

import android.content.DialogInterface;

import com.b.a.a.a_2;

class ListDialogOkListener implements DialogInterface.OnClickListener {
    final ListDialogTask task;

    ListDialogOkListener(ListDialogTask task) {
        this.task = task;
    }

    /**
     * <p>This method will be invoked when a button in the dialog is clicked.</p>
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g. {@link android.content.DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppDialogs.lastShownTimes.remove(task.key);

        // When a_2.a() is true, the dismiss() above leads to ListDialogDismissListener, which
        // fires the callback. Calling it here too would run it twice.
        if (!a_2.a() && task.dismissCallback != null) {
            task.dismissCallback.onDismissed();
        }
    }
}
