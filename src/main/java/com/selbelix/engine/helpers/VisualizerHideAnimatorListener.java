/*
 * Sets the options view's menu container to GONE once the hide animation ends, so it stops taking
 * space and touches. Start, cancel and repeat events do nothing.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.view.View;

class VisualizerHideAnimatorListener implements Animator.AnimatorListener
{
    final VisualizerOptionsView view;

    VisualizerHideAnimatorListener(VisualizerOptionsView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {

    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        view.menuContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }
}
