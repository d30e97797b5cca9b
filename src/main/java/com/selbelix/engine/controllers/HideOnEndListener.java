/*
 * Sets the controller's no-apps container to GONE when the animation ends, so it takes no space
 * afterwards. Its start, repeat and cancel callbacks are empty.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;

class HideOnEndListener implements Animator.AnimatorListener {

	final WixLoginController controller;

	HideOnEndListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		controller.noAppsContainer.setVisibility(View.GONE);

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}
}
