/*
 * At animation end, hides the controller's back button and clears its transitioning flag, which
 * marks the transition as finished. Its start, repeat and cancel callbacks do nothing.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;

class ResetLoadingListener implements Animator.AnimatorListener {

	final WixLoginController controller;

	ResetLoadingListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		controller.backButton.setVisibility(View.GONE);
		controller.transitioning = false;

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}
}
