/*
 * When the animation ends, makes the controller's error message container INVISIBLE, which keeps
 * its space in the layout, unlike GONE. The other callbacks are empty.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;

class InvisibleHeaderListener implements Animator.AnimatorListener {

	final WixLoginController controller;

	InvisibleHeaderListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		controller.errorMessageContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}

}
