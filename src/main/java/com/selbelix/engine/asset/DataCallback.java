/*
 * Receives parsed plist data or the failure cause, with the caller's tag.
 */
package com.selbelix.engine.asset;

import java.util.HashMap;

public interface DataCallback {
		
	public void onSuccess(HashMap<String, Object> data, Object tag);
	public void onFailure2(Throwable t, Object tag);
}
