/*
 * Posts a stored Runnable to the view's message queue when an animation ends, so the callback runs
 * after the animation callback returns; start and repeat events are ignored.
 */
package com.selbelix.engine.helpers;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener
{
	final View view;
	final Runnable runnable;

	AnimationEndListener(View view, Runnable runnable)
	{
		this.view = view;
		this.runnable = runnable;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		this.view.post(this.runnable);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
