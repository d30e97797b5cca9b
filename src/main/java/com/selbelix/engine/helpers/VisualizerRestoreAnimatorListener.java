package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.selbelix.engine.config2.AnalyticsDispatcher;

/**
 * Ends the restore animation of hide(): the app content is back at full size, so analytics
 * tracking, paused when a refresh started (reset), resumes. show() drops this listener, so an
 * interrupted restore does not resume it.
 */
class VisualizerRestoreAnimatorListener extends AnimatorListenerAdapter
{
    final VisualizerOptionsView view;

    VisualizerRestoreAnimatorListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        AnalyticsDispatcher.getInstance().resumeTracking();
    }
}
