// Stand-in for Play services' availability check (com.google.android.gms.common, not served by
// any registry). Play services is an outside service; here it always answers "available".
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class d {

    /** Status codes as the callers compare them: 0 is the only "available" answer. */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private d() {
    }

    /**
     * Availability status for this device: the stand-in service is always there.
     */
    public static int a(Context context) {
        return SUCCESS;
    }

    /**
     * Whether the user could fix the given status (install, update or enable the service).
     */
    public static boolean a(int status) {
        return status == SERVICE_MISSING || status == SERVICE_VERSION_UPDATE_REQUIRED || status == SERVICE_DISABLED;
    }

    /**
     * A dialog telling the user about a status; null for SUCCESS, which needs none.
     */
    public static Dialog a(int status, Activity activity, int requestCode) {
        if (status == SUCCESS || activity == null) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Push notifications are unavailable on this device (code " + status + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
