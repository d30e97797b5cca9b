/*
 * When its animation ends, hides the given container and the controller's no-apps container and
 * shows the app list, which finishes a switch to the list. Only the end callback does anything.
 */
package com.selbelix.engine.controllers;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

class ContainerSwitchListener implements Animator.AnimatorListener {

	final WixLoginController controller;
	final ViewGroup container;

	ContainerSwitchListener(WixLoginController owner, ViewGroup viewGroup) {
		controller = owner;
		container = viewGroup;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		container.setVisibility(View.GONE);
		controller.noAppsContainer.setVisibility(View.GONE);

		controller.appListContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}
}
