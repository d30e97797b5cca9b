/*
 * Takes a fingerprint result. A referral URL of at least 32 characters is stored as the
 * controller's pending URL. A shorter or null URL, or a failure that carries an error string,
 * turns detection off. A failure with a null error changes nothing.
 */
package com.selbelix.engine.controllers;

import com.selbelix.engine.config2.FingerprintManager;

class MallWelcomeResultCallback implements FingerprintManager.FingerprintCallback {

	final MallWelcomeController controller;

	MallWelcomeResultCallback(MallWelcomeController owner) {
		controller = owner;
	}

	@Override
	public void onResult(boolean success, String error, String referralUrl, String rawData) {
		if (success) {
			if (referralUrl != null && referralUrl.length() >= 32) {
				controller.pendingUrl = referralUrl;
			} else {
				controller.setShouldDetectFingerprint(false);
			}
		} else { // error
			if (error != null) {
				controller.setShouldDetectFingerprint(false);
			}
		}
	}
}
