package com.selbelix.engine.helpers;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Widens the strip along the sides of a DrawerLayout from which a swipe pulls the side menu out.
 * DrawerLayout keeps that width in the private drag helpers of its two edges; they are reached by
 * reflection, resolved once.
 */
public class DrawerTouchHelper {

    /**
     * Fraction of the screen width that the swipe strip covers.
     */
    private static final float EDGE_FRACTION = 0.1f;

    private static DrawerTouchHelper instance;

    private Field leftDraggerField;
    private Field rightDraggerField;
    private Field edgeSizeField;

    public static synchronized DrawerTouchHelper getInstance() {
        if (instance == null) instance = new DrawerTouchHelper();
        return instance;
    }

    private DrawerTouchHelper() {
        try {
            leftDraggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            rightDraggerField = DrawerLayout.class.getDeclaredField("mRightDragger");
            edgeSizeField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            leftDraggerField.setAccessible(true);
            rightDraggerField.setAccessible(true);
            edgeSizeField.setAccessible(true);
        } catch (Exception e) {
            Log.w("DrawerTouchHelper", "Drawer edge size cannot be changed", e);
            edgeSizeField = null;
        }
    }

    /**
     * Views other than a DrawerLayout are ignored. The strip is only ever widened.
     */
    public void attach(View view) {
        if (!(view instanceof DrawerLayout) || edgeSizeField == null) return;

        int edgeSize = (int) (view.getResources().getDisplayMetrics().widthPixels * EDGE_FRACTION);
        try {
            widenEdge((ViewDragHelper) leftDraggerField.get(view), edgeSize);
            widenEdge((ViewDragHelper) rightDraggerField.get(view), edgeSize);
        } catch (IllegalAccessException e) {
            Log.w("DrawerTouchHelper", "Drawer edge size cannot be changed", e);
        }
    }

    private void widenEdge(ViewDragHelper dragger, int edgeSize) throws IllegalAccessException {
        if (dragger != null && dragger.getEdgeSize() < edgeSize) {
            edgeSizeField.setInt(dragger, edgeSize);
        }
    }
}
