package com.selbelix.engine.helpers;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the messaging client for a push token for the sender id off the main thread, then hands
 * it (or the error) back to the helper. While it runs, tokenRequested keeps the helper from
 * registering the old token.
 */
class TokenRequestTask extends AsyncTask<Void, Void, String> {
	final PushRegistrationHelper helper;
	final Context context;
	String error;

	TokenRequestTask(PushRegistrationHelper helper, Context context) {
		this.helper = helper;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		helper.tokenRequested = true;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return helper.gcmClient.register(helper.senderId);
		} catch (Exception e) {
			error = e.getMessage();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String token) {
		helper.tokenRequested = false;
		if (token != null && !token.isEmpty()) {
			helper.onTokenReceived(context, token);
		} else {
			helper.onTokenError(context, error);
		}
	}
}
