// Stand-in for the outside version-check helper com.platform.compat.util.ApiLevel (not served by
// any registry): answers from Build.VERSION.SDK_INT.
package com.platform.compat.util;

import android.os.Build;

public final class ApiLevel {

    private ApiLevel() {
    }

    /** Window status bar colours (MallSearchView) exist from Lollipop (21) on. */
    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
