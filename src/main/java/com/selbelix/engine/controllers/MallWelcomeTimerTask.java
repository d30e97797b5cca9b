/*
 * Timer task for the welcome timeout. On the timer thread it unregisters the referrer receiver and
 * resets fingerprinting, then posts the UI work to MallWelcomeTimeoutRunnable.
 */
package com.selbelix.engine.controllers;

import java.util.TimerTask;

import com.selbelix.engine.config2.FingerprintManager;

class MallWelcomeTimerTask extends TimerTask {
	final MallWelcomeController controller;

	MallWelcomeTimerTask(MallWelcomeController owner) {
		controller = owner;
	}

	@Override
	public void run() {
		controller.unregisterReferrerReceiver();
		FingerprintManager.getInstance().reset();

		controller.runOnUiThread(new MallWelcomeTimeoutRunnable(this));
	}
}
