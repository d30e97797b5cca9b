package com.selbelix.engine.controllers;

import android.animation.Animator;

import com.selbelix.engine.BaseActivity;

class NavigationAnimatorListener implements Animator.AnimatorListener
{
	final NavigationController controller;
	final BaseActivity activity;
	
	NavigationAnimatorListener(NavigationController controller, BaseActivity activity)
	{
		this.controller = controller;
		this.activity = activity;
	}
	
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	/**
	 * A cancelled Animator still calls onAnimationEnd, so invalidateMenu runs whether the animation
	 * finishes or is cancelled.
	 */
	@Override
	public void onAnimationEnd(Animator animation)
	{
		this.controller.invalidateMenu(this.activity);
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
	}
}
