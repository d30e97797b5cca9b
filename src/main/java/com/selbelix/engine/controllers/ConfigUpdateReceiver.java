/*
 * Routes configuration-update broadcasts to the login controller: the start, complete and progress
 * actions each go to their matching handler with the full intent, and any other action is ignored.
 */
package com.selbelix.engine.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConfigUpdateReceiver extends BroadcastReceiver {

	final WixLoginController controller;

	ConfigUpdateReceiver(WixLoginController owner) {
		controller = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The three checks are separate ifs on exact action strings, and equals is called on
		// getAction, so an intent with no action would throw here.
		if (intent.getAction().equals("com.selbelix.confUpdateStart")) {
			controller.onConfUpdateStart(intent);
		}
		if (intent.getAction().equals("com.selbelix.confUpdateComplete")) {
			controller.onConfUpdateComplete(intent);
		}
		if (intent.getAction().equals("com.selbelix.confUpdateProgress")) {
			controller.onConfUpdateProgress(intent);
		}
	}
}
