/*
 * Starts simple view animations and can run a callback once they finish; durations and delays are
 * given in seconds and converted to milliseconds. ExpandCollapseAnimation grows or shrinks a
 * view's layout height frame by frame. It reads the full height from the view's layout params when
 * it is constructed.
 */
package com.selbelix.engine.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class AnimationHelper
{
	public enum AnimationType 
	{
		None,
		FadeIn,
		FadeOut,
		MoveIn,
		Push,
		Reveal,
		RevealFromBottom,
	};
	
	public static void animate(View view, AnimationType animation, float duration, Runnable runnable)
	{
		animate(view, animation, duration, 0, runnable);
	}
	
	public static void animate(View view, AnimationType animation, float duration, float delay, Runnable runnable)
	{
		// With None and a callback, no animation runs and the callback is posted, delayed when
		// delay is nonzero, e.g. 1.5 becomes 1500 ms. None without a callback falls to the else
		// branch.
		if (animation.equals(AnimationType.None) && runnable != null)
		{
			if (delay == 0)
				view.post(runnable);
			else
			{
				long delay_millis = (long)(delay*1000);
				view.postDelayed(runnable, delay_millis);
			}
		}
		else
		{
			Animation anim = null;

			// Only FadeOut maps to an animation resource here; for any other type anim stays null,
			// so neither an animation nor the callback runs.
			if (animation.equals(AnimationType.FadeOut))
				anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);

			if (anim != null) 
			{
			    anim.setDuration((long)(duration*1000));
			    
			    if(delay > 0)
			    	anim.setStartOffset((long)(delay*1000));
			    
			    // The listener posts the callback from onAnimationEnd, so it runs after the final
			    // frame.
			    if (runnable != null)
			    	anim.setAnimationListener(new AnimationEndListener(view, runnable));

			    view.startAnimation(anim);
			}
		}
	}
	
	public static class ExpandCollapseAnimation extends Animation 
	{
	    private View view;
	    private int startHeight;
	    private int mode;

	    /**
	     * Initializes expand collapse animation, has two types, expand (0) collapse (1).
	     * @param v View that will be animated
	     * @param duration Length in millis
	     * @param type 0 for expand , 1 for collapse
	     */
	    public ExpandCollapseAnimation(View v, int duration, int type) 
	    {
	    	setDuration(duration);
	        this.view = v;
	        // The height at construction is the full height: the target when expanding, the
	        // starting point when collapsing.
	        this.startHeight = view.getLayoutParams().height; 
	        mode = type;

	        // Expanding first shrinks the view to zero and makes it visible, so it grows from
	        // nothing.
	        if (mode == 0) 
	        {
	            view.getLayoutParams().height = 0;
	            view.setVisibility(View.VISIBLE);
	        }
	    }

	    /**
	     * Helper to measure the views expected height.
	     */
	    public static void measureHeight(View view) 
	    {
            // Size 0 with mode 0 (UNSPECIFIED) lets the view report its natural height, which is
            // stored in the params for the constructor to read.
            int MeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            view.measure(MeasureSpec, MeasureSpec);
	        view.getLayoutParams().height = view.getMeasuredHeight();
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) 
	    {
	        super.applyTransformation(interpolatedTime, t);

	        // Height follows progress: with startHeight 200 at 0.25, expand sets 50 and collapse
	        // sets 150.
	        if (interpolatedTime < 1.0f) 
	        {
	            if (mode == 0) 
	                view.getLayoutParams().height = (int)(startHeight * interpolatedTime);
	            else 
	                view.getLayoutParams().height = startHeight - (int)(startHeight * interpolatedTime);

	            view.requestLayout();
	        } 
	        else 
	        {
	            if (mode == 0) 
	            {
	                view.getLayoutParams().height = startHeight;
	                view.requestLayout();
	            } 
	            else 
	            {
	                view.getLayoutParams().height = 0;
	                view.setVisibility(View.GONE);
	                view.requestLayout();
	                // Restoring the full height after hiding leaves the params ready for a later
	                // expand.
	                view.getLayoutParams().height = startHeight;
	            }
	        }
	    }
	}
}
