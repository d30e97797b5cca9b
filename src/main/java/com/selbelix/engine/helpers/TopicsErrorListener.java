/*
 * Volley error listener for the topics request. It only logs the error with the URL and JSON body
 * that were sent, and never calls back into the helper it holds.
 */
package com.selbelix.engine.helpers;

import android.util.Log;

import org.json.JSONObject;

class TopicsErrorListener implements com.android.volley.Response.ErrorListener {
	
	final PushRegistrationHelper owner;
	final String url;
	final JSONObject postBody;
	
	TopicsErrorListener(PushRegistrationHelper owner, String url, JSONObject postBody)
	{
		this.owner = owner;
		this.url = url;
		this.postBody = postBody;
	}
	
	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.e("PushNotifications", "Topics request failure! " + error +	", url=" + url + ", post body=" + postBody);
	}
}
