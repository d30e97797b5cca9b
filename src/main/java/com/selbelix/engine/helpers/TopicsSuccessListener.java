/*
 * Volley success listener for the topics request; it logs success and ignores both the response
 * and its owner.
 */
package com.selbelix.engine.helpers;

import android.util.Log;

import org.json.JSONObject;

class TopicsSuccessListener implements com.android.volley.Response.Listener<JSONObject> {

	final PushRegistrationHelper owner;

	TopicsSuccessListener(PushRegistrationHelper owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		Log.i("PushNotifications", "Topics request success!");
	}
}
