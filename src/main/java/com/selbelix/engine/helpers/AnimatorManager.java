package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class contains functionality to track and manage multiple ValueAnimator objects,
 * by keeping track of the currently running animations and tidying up on the cancel method call.
 */
public class AnimatorManager
{
    //region Variables
    List<ValueAnimator> animators = null;
    //endregion

    //region Ctor
    /**
     * AnimatorManager ctor, no parameters needed
     */
    public AnimatorManager()
    {
        this.animators = new ArrayList<ValueAnimator>();
    }
    //endregion

    //region Private
    /**
     * Track an animator by adding it to an internal list and
     * attaching an Animator.Listener instance to its event,
     * which when animation finishes removes it from internal list
     *
     * @param animator  An instance of ValueAnimator to track and add
     * @param duration  The duration (in millis) of the animation
     */
    private void trackAnimator(ValueAnimator animator, long duration)
    {
        animator.setDuration(duration);

        //Add to internal "running animations" list & set an "OnAnimationEnd" listener
        animators.add(animator);
        // This listener keeps the list to animators that have not ended. Animators created but
        // never started stay listed until cancelAll.
        animator.addListener(new AnimatorRemoveListener(this));
    }

    //endregion

    //region Public
    /**
     * Utility API for removing existing animations on a given view
     *
     * @param view  The (target) view to remove any existing animations from
     */
    public static void cancelViewAnimations(View view)
    {
        // A null view is ignored.
        if (view != null)
        {
            //Remove any outstanding animations
            view.animate().cancel();
            // view.animate().cancel() stops ViewPropertyAnimator work and clearAnimation() stops a
            // view Animation. The two run independently, so both calls are needed.
            view.clearAnimation();
        }
    }

    /**
     * Create a Float based ValueAnimator instance with the specified duration and values
     *
     * @param duration  The duration (in millis) of the animation
     * @param values    The float values the animation animates between
     * @return The ValueAnimator created with the specified duration and values
     */
    public ValueAnimator createFloatAnimator(long duration, float... values)
    {
        // Tracked at creation, before start(), so cancelAll also reaches animators the caller has
        // not started yet.
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        trackAnimator(animator, duration);

        return animator;
    }

    /**
     * Create an Integer based ValueAnimator instance with the specified duration and values
     *
     * @param duration  The duration (in millis) of the animation
     * @param values    The int values the animation animates between
     * @return The ValueAnimator created with the specified duration and values
     */
    public ValueAnimator createIntAnimator(long duration, int... values)
    {
        ValueAnimator animator = ValueAnimator.ofInt(values);
        trackAnimator(animator, duration);

        return animator;
    }

    /**
     * Cancel all tracked/running animators and if there are any remove them from internal list
     */
    public void cancelAll()
    {
        // An empty list needs no work.
        if (animators.size() > 0)
        {
            //Iterate over a copy, since cancelling removes the animator from the list through its end listener
            ListIterator<ValueAnimator> iterator = new ArrayList<ValueAnimator>(animators).listIterator();
            // The remove listener never touches the copy, so iteration stays valid. clear() below
            // then empties the live list, even for any animator whose cancel fired no end
            // callback.
            while (iterator.hasNext())
            {
                //Cancel the animator
                iterator.next().cancel();
            }

            //None left
            animators.clear();
        }
    }

    //endregion
}
