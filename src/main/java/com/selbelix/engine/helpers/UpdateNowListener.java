/*
 * Handles the update button of the update dialog. It closes the dialog, records an "update" page
 * view, and opens the stored address in a viewing activity.
 */
package com.selbelix.engine.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selbelix.engine.config2.AnalyticsDispatcher;

/*Listener for the "update" button of the update dialog*/
final class UpdateNowListener implements DialogInterface.OnClickListener {
    final String url;
    final Activity activity;

    UpdateNowListener(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        AnalyticsDispatcher.getInstance().trackPageView("update");

        // With a null or empty address, clicking only dismisses the dialog and records the page
        // view.
        if (url != null && url.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(i);
        }
    }
}
