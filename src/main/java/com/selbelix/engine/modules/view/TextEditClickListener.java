/*
 * Opens a dialog for editing one customization's text. The dialog contains an EditText prefilled
 * with the title view's current text. OK hands this listener and that input to
 * ConfirmClickListener, which reads the title view, the owner and the customization key back from
 * the fields here. Cancel just closes the dialog.
 */
package com.selbelix.engine.modules.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

class TextEditClickListener implements View.OnClickListener {

    final ItemCustomizationsView owner;
    final TextView titleView;
    final String title;
    /**
     * Used by ConfirmClickListener as the customization key; when null, pressing OK changes
     * nothing.
     */
    final String value;

    TextEditClickListener(ItemCustomizationsView view,TextView source, String text, String messageText) {
        owner = view;
        titleView = source;
        title = text;
        value = messageText;
    }

    @Override
    public void onClick(View v) {
        // A new EditText is created on each tap, so every dialog has its own input and no earlier
        // text leaks into it.
        EditText input = new EditText(owner.getContext());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Prefills from the title view rather than the order item, so the dialog shows whatever
        // text is currently displayed.
        input.setText(titleView.getText());
        input.setHint(R.string.insert_text_here);
        AlertDialog editTextDialog = new AlertDialog.Builder(owner.getContext())
                .setView(input)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, input))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .create();
        editTextDialog.show();
    }
}
