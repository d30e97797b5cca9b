/*
 * When the animation ends, makes the controller's welcome container INVISIBLE, which keeps its
 * space in the layout, unlike GONE. The other callbacks are empty.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;

class InvisibleOnEndListener implements Animator.AnimatorListener {

	final WixLoginController controller;

	InvisibleOnEndListener(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		controller.welcomeContainer.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}
}
