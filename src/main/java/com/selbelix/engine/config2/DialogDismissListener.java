/*
 * Clears the manager's alertDialog reference when the dialog is dismissed, so it no longer points
 * at a closed dialog.
 */
package com.selbelix.engine.config2;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ConfigurationManager manager;

    DialogDismissListener(ConfigurationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        manager.alertDialog = null;
    }
}
