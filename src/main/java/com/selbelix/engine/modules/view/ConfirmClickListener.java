/*
 * Applies the text typed into the edit dialog when OK is pressed. The title view is updated
 * whenever the customization key is non-null. The owner's order item is changed and an update is
 * sent only when that item exists.
 */
package com.selbelix.engine.modules.view;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final TextEditClickListener parent;
    final EditText input;

    ConfirmClickListener(TextEditClickListener parent, EditText input) {
        this.parent = parent;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The key comes from the parent listener and the value from the dialog's own EditText,
        // read at press time rather than when the dialog was built.
        String prefix = parent.value;
        String text = input.getText().toString();
        if (parent.value != null && text != null) {
            parent.titleView.setText(text);
            if (parent.owner.orderItem != null) {
                parent.owner.orderItem.setCustomization(prefix, text);
                parent.owner.sendUpdate();
            }
        }
    }
}
