/*
 * Runs on the main looper after a closing step's animation. It removes the transition's top view
 * first, then tells the activity, if one is set, that the transition ended.
 */
package com.selbelix.engine.controllers;

class EndStepRunnable implements Runnable
{
	final EndStepAnimationListener animationListener;
	
	EndStepRunnable(EndStepAnimationListener listener)
	{
		this.animationListener = listener;
	}
	
	@Override
	public void run()
	{
		this.animationListener.owner.removeTopView();
		
		if (animationListener.activity != null)
		{
			animationListener.activity.onTransitionEnd();
		}
	}
}
