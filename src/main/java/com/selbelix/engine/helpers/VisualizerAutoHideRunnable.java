package com.selbelix.engine.helpers;

class VisualizerAutoHideRunnable implements Runnable
{
    final VisualizerOptionsView view;

    VisualizerAutoHideRunnable(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        // While touches are blocked the menu is left open.
        if(!view.touchContent.isTouchBlocked())
        {
            view.autoHide();
        }
    }
}
