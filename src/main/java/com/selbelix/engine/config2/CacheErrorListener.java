/*
 * When a search request fails, clears the manager's pendingRequest and then reports the key to the
 * listener if one is set.
 */
package com.selbelix.engine.config2;

class CacheErrorListener implements com.android.volley.Response.ErrorListener {
	final MallManager cache;
	final MallManager.MallSearchListener listener;
	final String key;
	CacheErrorListener(MallManager cache, MallManager.MallSearchListener listener, String key) {
		this.cache = cache;
		this.listener = listener;
		this.key = key;
	}


	
	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		// Cleared before the callback, so the listener already sees no pending request.
		cache.pendingRequest = null;
		if (listener != null) {
			listener.onSearchError(key);
		}
	}
}
