/*
 * Listens for the end of a navigation transition's closing animation and posts an EndStepRunnable
 * to the main looper. That runnable removes the transition's top view and notifies the activity.
 * Start and repeat events are ignored.
 */
package com.selbelix.engine.controllers;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

import com.selbelix.engine.BaseActivity;

class EndStepAnimationListener implements Animation.AnimationListener
{
	final NavigationController.Transition owner;
	/**
	 * May be null; EndStepRunnable then skips the transition-end callback.
	 */
	final BaseActivity activity;
	
	EndStepAnimationListener(NavigationController.Transition owner, BaseActivity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		//Finish the step after the animation callback has returned
	   	new Handler(Looper.getMainLooper()).post(new EndStepRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
