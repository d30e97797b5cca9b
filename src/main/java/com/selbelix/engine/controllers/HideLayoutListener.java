/*
 * Animator listener that sets the given layout to GONE once the animation ends, so it no longer
 * takes up space in the layout. Its cancel, repeat and start callbacks are empty.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;

class HideLayoutListener implements Animator.AnimatorListener {

	final WixLoginController controller;
	final LinearLayout layout;

	HideLayoutListener(WixLoginController owner, LinearLayout vg) {
		controller = owner;
		layout = vg;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		layout.setVisibility(View.GONE);

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}
}
