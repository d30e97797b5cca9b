/*
 * Static helpers for view animation: a shared decelerating interpolator, per-channel colour
 * blending, factories that wrap views or a Runnable in animator listeners, and status bar colour
 * transitions. animateStatusBar reads the window's current status bar colour and hands off to
 * animateStatusBarColor. That method drives a 0-to-1 ValueAnimator whose updates go to a
 * StatusBarColorUpdateListener holding both colours. Both status bar methods do nothing below
 * Lollipop.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.compat.os.api.ApiLevel;

public class AnimationUtils2 
{		
	/**
	 * Shared by every status bar animation; a factor above 1 makes the slow-down near the end
	 * stronger than the default of 1.
	 */
	public static final Interpolator decelerateInterpolator = new DecelerateInterpolator(1.5f) ;

	/**
	 * Mixes each ARGB channel linearly: alpha 0 gives dstColor and 1 gives srcColor. For example,
	 * red 200 and 100 at alpha 0.25 gives 200*0.75+100*0.25 = 175, and fractions are truncated,
	 * not rounded.
	 */
	public static int blendColors(int a_dstColor, int a_srcColor, float a_alpha )
	{
		float a_beta = 1.0f - a_alpha; 
		return Color.argb(
				(int)(Color.alpha(a_dstColor)*a_beta + Color.alpha(a_srcColor)*a_alpha ),
				(int)(Color.red(a_dstColor)*a_beta + Color.red(a_srcColor)*a_alpha ),
				(int)(Color.green(a_dstColor)*a_beta + Color.green(a_srcColor)*a_alpha ),
				(int)(Color.blue(a_dstColor)*a_beta + Color.blue(a_srcColor)*a_alpha ) ) ;
	}	
	
	public static Animator.AnimatorListener createViewListener(View view)
	{
		return new HideViewsAnimatorListener(new View[] { view });
	}

	public static Animator.AnimatorListener createRunnableListener(Runnable runnable)
	{
		return new AnimatorEndRunnableListener(runnable);
	}
	
	public static Animator.AnimatorListener createViewsListener(View[] views)
	{
		return new HideViewsAnimatorListener(views);
	}	
		
	@SuppressLint("NewApi")
	public static void animateStatusBarColor( int a_startColor, int a_endColor, long duration, Window window )
	{
		// Status bar colour calls on Window exist only from Lollipop, hence this guard and the
		// NewApi suppression.
		if (ApiLevel.isLollipopOrHigher()) 
		{
			// Animates a plain 0-to-1 fraction; turning each fraction into a colour is left to the
			// update listener, which receives both end colours.
			ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
			colorAnimation.setDuration(duration);
			colorAnimation.setInterpolator(decelerateInterpolator);						
			colorAnimation.addUpdateListener(new StatusBarColorUpdateListener(a_startColor, a_endColor, window));														
			colorAnimation.start();
		
		}		
	}	
	
	@SuppressLint("NewApi")
	public static void animateStatusBar( int a_endColor, long duration, Window window )
	{
		if (ApiLevel.isLollipopOrHigher()) 
		{
			// Starting from the colour currently shown avoids a jump when the transition begins.
			int startColor = window.getStatusBarColor();
			animateStatusBarColor(startColor, a_endColor, duration, window);
		}
	}	
		
}
