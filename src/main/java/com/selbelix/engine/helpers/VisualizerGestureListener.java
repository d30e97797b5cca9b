/*
 * Hides the visualizer options view on a fling or a single tap. It then returns the default
 * result, which does not consume the gesture.
 */
package com.selbelix.engine.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;

class VisualizerGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final VisualizerOptionsView view;

    VisualizerGestureListener(VisualizerOptionsView view)
    {
        this.view = view;
    }



    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        view.hide();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        view.hide();
        return super.onSingleTapUp(e);
    }
}
