/*
 * Reports a failed details request to the optional listener by its key; the Volley error is not
 * passed on.
 */
package com.selbelix.engine.config2;

class CacheFailureListener implements com.android.volley.Response.ErrorListener {
	final MallManager.AppMetadataListener listener;
	final String key;
	final MallManager cache;

	CacheFailureListener(MallManager cache, MallManager.AppMetadataListener listener, String key) {
		this.listener = listener;
		this.key = key;
		this.cache = cache;
	}


	
	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		if (listener != null) {
			listener.onDetailsError(key);
		}
	}
}
