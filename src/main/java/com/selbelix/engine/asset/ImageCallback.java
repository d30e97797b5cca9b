/*
 * Receives a loaded bitmap or failure cause, with the caller's tag.
 */
package com.selbelix.engine.asset;

import android.graphics.Bitmap;

public interface ImageCallback {
	
	public void onSuccess(Bitmap bmp, Object tag);
	public void onFailure(Throwable t, Object tag);
}
