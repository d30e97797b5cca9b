// Stand-in for the outside version-check helper com.platform.compat.api.ApiLevel (not served by
// any registry): answers from Build.VERSION.SDK_INT.
package com.platform.compat.api;

import android.os.Build;

public final class ApiLevel {

    private ApiLevel() {
    }

    /** Window.setStatusBarColor exists from Lollipop (21) on. */
    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
