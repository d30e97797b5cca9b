// Stand-in for the outside version-check helper com.b.a.a.a_2 (not served by any registry):
// answers from Build.VERSION.SDK_INT.
package com.b.a.a;

import android.os.Build;

public final class a_2 {

    private a_2() {
    }

    /**
     * Jelly Bean MR1 (17) or higher: AlertDialog.Builder.setOnDismissListener (ListDialogTask)
     * exists from there on.
     */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Lollipop (21) or higher: the default spinner is tinted from the theme there, so
     * OverlayActivityIndicator tints it gray itself.
     */
    public static boolean b() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
