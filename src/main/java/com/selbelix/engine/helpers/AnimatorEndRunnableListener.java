/*
 * Runs a stored task once an animation ends; start, cancel and repeat events do nothing.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;

/*Listens for the end of an animation*/
final class AnimatorEndRunnableListener implements Animator.AnimatorListener
{
    final Runnable runnable;

    AnimatorEndRunnableListener(Runnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {

    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // A null task is allowed, and the listener then does nothing when the animation ends.
        if (runnable != null)
        {
            runnable.run();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {

    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {

    }
}
