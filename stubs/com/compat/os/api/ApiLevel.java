// Stand-in for the outside version-check helper com.compat.os.api.ApiLevel (not served by any
// registry): answers from Build.VERSION.SDK_INT.
package com.compat.os.api;

import android.os.Build;

public final class ApiLevel {

    private ApiLevel() {
    }

    /** Window status bar colours (AnimationUtils2) exist from Lollipop (21) on. */
    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** ScriptIntrinsicBlur (BlurTransform) exists from Jelly Bean MR1 (17) on. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
