/*
 * Acts on a yes/no dialog answer: yes starts fingerprint detection on the welcome controller, and
 * no turns detection off.
 */
package com.selbelix.engine.controllers;

import com.selbelix.engine.helpers.AppDialogs;

class MallWelcomeCheckListener implements AppDialogs.ConfirmCallback {

	final MallWelcomeResultCallback owner;

	MallWelcomeCheckListener(MallWelcomeResultCallback callback) {
		owner = callback;
	}

	@Override
	public void onResult(boolean result) {
		if (result) {
			owner.controller.detectFingerprint();
		} else {
			owner.controller.setShouldDetectFingerprint(false);
		}
	}
}
