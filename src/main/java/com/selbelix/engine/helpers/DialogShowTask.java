package com.selbelix.engine.helpers;

import android.app.AlertDialog;

/*Task which shows a popup on the UI thread*/
final class DialogShowTask implements Runnable {
    final AlertDialog dialog;

    DialogShowTask(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // show() must run on the UI thread, so this task is posted via runOnUiThread.
        dialog.show();
    }
}
