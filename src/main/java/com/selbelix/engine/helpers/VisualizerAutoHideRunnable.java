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
        // First run in debug: the options are shown once, unless they are open already (touches blocked).
        if(!view.touchContent.isTouchBlocked())
        {
            view.show();
        }
    }
}
