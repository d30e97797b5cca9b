/*
 * Closes the list dialog when an item is tapped and passes the tapped position to the task's item
 * callback.
 */
package com.selbelix.engine.helpers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class ListDialogItemClickListener implements AdapterView.OnItemClickListener {
    final ListDialogTask task;
    final AlertDialog dialog;

    ListDialogItemClickListener(ListDialogTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // itemListener is not null here, because the task attaches this listener only when it has
        // both items and an item callback.
        task.itemListener.onItemSelected(position);
    }
}
