/*
 * Treats the back key on the JavaScript dialog as a decline: the pending result is cancelled and
 * the dialog is closed.
 */
package com.selbelix.engine.modules.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class JsKeyListener implements DialogInterface.OnKeyListener {
    final HtmlView.JsConfirmChromeClient owner;
    final JsResult result;
    final AlertDialog dialog;

    JsKeyListener(HtmlView.JsConfirmChromeClient client, JsResult jsResult, AlertDialog alertDialog) {
        owner = client;
        result = jsResult;
        dialog = alertDialog;
    }

    @Override
    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is answered before the dialog is dismissed, because dismissing on its own
            // gives the page no answer.
            result.cancel();
            dialog.dismiss();
        }
        // true is returned only for back; every other key reaches the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
