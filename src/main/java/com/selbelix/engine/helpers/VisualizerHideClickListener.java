/*
 * Hides the visualizer options view on any click of the view this listener is attached to.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class VisualizerHideClickListener implements View.OnClickListener
{
    final VisualizerOptionsView view;

    VisualizerHideClickListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        view.hide();
    }
}
