/*
 * Dialog button handler that confirms the pending JavaScript result, so the page sees the dialog
 * as accepted. The button index is not checked.
 */
package com.selbelix.engine.modules.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmListener implements DialogInterface.OnClickListener {
    final HtmlView.JsConfirmChromeClient owner;
    final JsResult result;

    JsConfirmListener(HtmlView.JsConfirmChromeClient client, JsResult jsResult) {
        owner = client;
        result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
