/*
 * Starts a refresh of the app list unless a request is already in flight, and spins the refresh
 * icon meanwhile.
 */
package com.selbelix.engine.controllers;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

class RefreshClickListener implements View.OnClickListener {

	final WixLoginController controller;

	RefreshClickListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onClick(View arg0) {
		if (!controller.requestInFlight) {
			// Two full turns per second around the icon's measured centre, after a 150 ms start
			// delay, repeating until cleared; LoginErrorListener2 clears it on failure.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f * 2, controller.refreshImage.getMeasuredWidth() / 2,
					controller.refreshImage.getMeasuredHeight() / 2);
			anim.setDuration(1000);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setRepeatCount(RotateAnimation.INFINITE);
			anim.setStartOffset(150);

			controller.refreshImage.startAnimation(anim);
			controller.fetchApps();
		}
	}
}
