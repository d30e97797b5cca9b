/*
 * Volley JSON callback that wraps the response and its request key in an AppDetails and hands it
 * to the optional listener. The object is built even when no listener is set.
 */
package com.selbelix.engine.config2;

import org.json.JSONObject;

class CacheJsonListener implements com.android.volley.Response.Listener<JSONObject> {
	final String key;
	final MallManager cache;
	final MallManager.AppMetadataListener listener;
	CacheJsonListener(MallManager cache, String key, MallManager.AppMetadataListener listener) {
		this.cache = cache;
		this.key = key;
		this.listener = listener;
	}

	@Override
	public void onResponse(JSONObject data) {
		MallManager.AppDetails details = new MallManager.AppDetails(key, data);
		if (listener != null) {
			listener.onDetails(details);
		}
	}
}
