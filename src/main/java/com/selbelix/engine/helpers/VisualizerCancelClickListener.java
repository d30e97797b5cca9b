/*
 * Resets the visualizer options view on any click of the view this listener is attached to.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class VisualizerCancelClickListener implements View.OnClickListener
{
    final VisualizerOptionsView view;

    VisualizerCancelClickListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        view.reset();
    }
}
