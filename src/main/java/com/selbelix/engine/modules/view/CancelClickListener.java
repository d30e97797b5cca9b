/*
 * Closes the text-edit dialog when its negative button is pressed, using cancel() so any cancel
 * listener on the dialog also runs.
 */
package com.selbelix.engine.modules.view;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final TextEditClickListener parent;

    CancelClickListener(TextEditClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
