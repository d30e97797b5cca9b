/*
 * Hides the transition's front view, then tells the activity, if one was given, that the
 * transition ended; it runs on the main looper.
 */
package com.selbelix.engine.controllers;

class ShowStepRunnable implements Runnable
{
	final ShowStepAnimationListener animationListener;
	
	ShowStepRunnable(ShowStepAnimationListener listener)
	{
		this.animationListener = listener;
	}
	
	@Override
	public void run()
	{
		this.animationListener.owner.hideFrontView();
		
		if (this.animationListener.activity != null)
		{
			this.animationListener.activity.onTransitionEnd();
		}
	}
}
