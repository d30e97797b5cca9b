/*
 * When a navigation transition's showing animation ends, posts a ShowStepRunnable to the main
 * looper. The front view is then hidden and the activity notified after this callback has
 * returned. Start and repeat events are ignored.
 */
package com.selbelix.engine.controllers;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

import com.selbelix.engine.BaseActivity;

class ShowStepAnimationListener implements Animation.AnimationListener
{
	final BaseActivity activity;
	final NavigationController.Transition owner;
	
	ShowStepAnimationListener(NavigationController.Transition owner, BaseActivity activity)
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
		new Handler(Looper.getMainLooper()).post(new ShowStepRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
