/*
 * Runs on the UI thread after the welcome timer fires: it loads the pending URL if one was found,
 * otherwise it enters the mall.
 */
package com.selbelix.engine.controllers;

class MallWelcomeTimeoutRunnable implements Runnable {
	final MallWelcomeTimerTask task;

	MallWelcomeTimeoutRunnable(MallWelcomeTimerTask owner) {
		task = owner;
	}

	@Override
	public void run() {
		if (task.controller.pendingUrl != null) {
			task.controller.searchView.hideInitializing(true);
			task.controller.loadUrl(task.controller.pendingUrl);
		} else {
			task.controller.enterMall(true);
		}
	}
}
