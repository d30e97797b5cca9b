/*
 * Widens the tap area of the options button by 16 density-independent pixels on every side by
 * giving the options view a touch delegate.
 */
package com.selbelix.engine.helpers;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;

/*Runnable which expands the hit area of the options button of the VisualizerOptions view*/
class TouchAreaExpandRunnable implements Runnable
{
    final VisualizerOptionsView view;

    TouchAreaExpandRunnable(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        Rect bounds = new Rect();
        // For example, at density 2.0 this is 32 pixels, so a 40 by 40 hit rectangle grows to 104
        // by 104.
        int extra = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                view.getResources().getDisplayMetrics()
        );

        view.optionsButton.getHitRect(bounds);
        bounds.top -= extra;
        bounds.left -= extra;
        bounds.right += extra;
        bounds.bottom += extra;

        view.setTouchDelegate(new TouchDelegate(bounds, view.optionsButton));
    }
}
