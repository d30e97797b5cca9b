/*
 * Runs after the delay posted by SliderAnimationListener and starts the slider's arrow animation
 * again.
 */
package com.selbelix.engine.helpers;

class SliderRestartRunnable implements Runnable {
	final SliderAnimationListener listener;

	SliderRestartRunnable(SliderAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.slider.startArrowAnimation();
	}
}
