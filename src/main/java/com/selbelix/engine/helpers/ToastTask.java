package com.selbelix.engine.helpers;

import android.app.Activity;
import android.widget.Toast;

/*Class task which shows a toast message on the UI thread*/
final class ToastTask implements Runnable {
    final Activity activity;
    final String message;

    ToastTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Posted through runOnUiThread because a toast must be created on a thread with a Looper.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
