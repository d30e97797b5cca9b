package com.selbelix.engine.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Install-referrer receiver: stores the referrer the store hands over after install and tells the
 * mall entry ("install_referrer_action_received"), which reads it back with getStoredReferrer.
 */
public class ReferrerBroadcastReceiver extends BroadcastReceiver {

    static final String PREFERENCES = "install_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null)
            return;
        preferences(context).edit().putString("referrer", referrer).putBoolean("received", true).apply();
        context.sendBroadcast(new Intent("install_referrer_action_received"));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isReferrerReceived(Context context) {
        return preferences(context).getBoolean("received", false);
    }

    public static boolean isReferrerHandled(Context context) {
        return preferences(context).getBoolean("handled", false);
    }

    /** A handled referrer no longer counts as received, so later launches do not open it again. */
    public static void markReferrerHandled(Context context) {
        preferences(context).edit().putBoolean("handled", true).putBoolean("received", false).apply();
    }

    public static String getStoredReferrer(Context context) {
        return preferences(context).getString("referrer", null);
    }
}
