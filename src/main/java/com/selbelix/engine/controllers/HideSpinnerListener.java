/*
 * At animation end, sets the controller's back button to GONE so it stops taking up layout space.
 * Its start, repeat and cancel callbacks do nothing.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;

class HideSpinnerListener implements Animator.AnimatorListener {

	final WixLoginController controller;

	HideSpinnerListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		controller.backButton.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}

}
