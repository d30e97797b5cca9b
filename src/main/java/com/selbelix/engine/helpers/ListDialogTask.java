/*
 * Builds and shows a notice dialog on the UI thread, either with a plain message or with a list of
 * choices and an optional message above it. The key field holds the message text, and the
 * listeners remove that same key from the shared last-shown times. The OK, dismiss and item
 * listeners each hold this task and read its callbacks.
 */
package com.selbelix.engine.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.general.AppDelegate;
import com.b.a.a.a_2;
import com.wix.touch.standalone.app.R;

/*Task published on the UI thread which will display the given dialog alert*/
final class ListDialogTask implements Runnable {
    final String title;
    final String[] items;
    final AppDialogs.ListCallback itemListener;
    final Activity activity;
    final String key;
    final AppDialogs.DismissCallback dismissCallback;

    ListDialogTask(String title, String[] items, AppDialogs.ListCallback itemListener, Activity activity, String key, AppDialogs.DismissCallback dismissCallback) {
        this.title = title;
        this.items = items;
        this.itemListener = itemListener;
        this.activity = activity;
        this.key = key;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void run() {
        ListView list = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(AppDelegate.getInstance().getCurrentActivity());
        builder.setTitle(title);

        // The list layout needs both items and an item callback; if either is missing, only the
        // message is shown.
        if (items == null || itemListener == null) {
            builder.setMessage(key);
        } else {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.list_dialog_layout, null, false);
            list = (ListView) dialogView.findViewById(R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.about_list_item, items);
            list.setAdapter(adapter);

            builder.setView(dialogView);

            TextView tv = (TextView) dialogView.findViewById(R.id.message);
            // An empty message hides the message view in the list layout.
            if (UrlUtils.isEmpty(key))
                tv.setVisibility(View.GONE);
            else
                tv.setText(key);
        }

        // When a_2.a() is false, the dialog cannot be cancelled, so only the OK button or an item
        // tap closes it.
        if (a_2.a())
            builder.setOnDismissListener(new ListDialogDismissListener(this));
        else
            builder.setCancelable(false);

        builder.setNegativeButton(android.R.string.ok, new ListDialogOkListener(this));

        final AlertDialog dialog = builder.create();

        // The item listener is attached after create because it dismisses this dialog when an item
        // is tapped.
        if (list != null) {
            list.setOnItemClickListener(new ListDialogItemClickListener(this, dialog));
        }

        dialog.show();
    }
}
