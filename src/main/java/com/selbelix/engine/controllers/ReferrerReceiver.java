/*
 * When the referrer broadcast arrives, cancels the pending welcome timer so its timeout path does
 * not also run. It then hands the stored referrer to the controller, hides the initializing state
 * and unregisters itself.
 */
package com.selbelix.engine.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbelix.engine.general.ReferrerBroadcastReceiver;

class ReferrerReceiver extends BroadcastReceiver {

	final MallWelcomeController controller;

	ReferrerReceiver(MallWelcomeController owner) {
		controller = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The timer may not exist yet, so it is checked before cancelling.
		if (controller.timer != null) {
			controller.timer.cancel();
		}
		String referrerUrl = ReferrerBroadcastReceiver.getStoredReferrer(context);
		controller.handleReferral(referrerUrl);
		controller.searchView.hideInitializing(true);

		controller.unregisterReferrerReceiver();
	}

}
