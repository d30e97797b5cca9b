/*
 * Builds and shows a two-button confirmation dialog from the values captured at construction, and
 * must run on the UI thread. Each button gets a listener that holds this task and reads its
 * callback. The positive button reports true and the negative button reports false.
 */
package com.selbelix.engine.helpers;

import android.app.Activity;
import android.app.AlertDialog;

/*Task run on the UI thread which shows a confirmation dialog*/
final class ConfirmDialogTask implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final String negativeText;
    final AppDialogs.ConfirmCallback callback;
    final String positiveText;

    ConfirmDialogTask(Activity activity, String title, String message, String negativeText, AppDialogs.ConfirmCallback callback, String positiveText) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.callback = callback;
        this.positiveText = positiveText;
    }

    @Override
    public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeText, new ConfirmNegativeListener(this));
        builder.setPositiveButton(positiveText, new ConfirmPositiveListener(this));
        // show creates and displays the dialog in one step, and no reference to the dialog is
        // kept.
        builder.show();
    }
}
