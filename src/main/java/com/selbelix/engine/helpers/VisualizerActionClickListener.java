/*
 * Opens the options view's menu on any click of the view this listener is attached to.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class VisualizerActionClickListener implements View.OnClickListener
{
    final VisualizerOptionsView view;

    VisualizerActionClickListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        view.showMenu();
    }
}
