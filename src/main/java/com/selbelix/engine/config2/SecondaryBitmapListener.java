/*
 * Image callback for a refresher: a loaded bitmap becomes its screenshot, and success or failure
 * alike marks the screenshot ready and calls tryPublish.
 */
package com.selbelix.engine.config2;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

class SecondaryBitmapListener implements ImageCallback {
	final MallManager.AppMetadataRefresher listener;
	SecondaryBitmapListener(MallManager.AppMetadataRefresher listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(Bitmap bitmap, Object tag) {
		listener.screenshot = bitmap;
		listener.screenshotReady = true;
		listener.tryPublish();
	}
	
	@Override
	public void onFailure(Throwable throwable, Object tag) {
		// The flag is still set, so a failed screenshot does not hold back publishing; the
		// screenshot keeps its previous value.
		listener.screenshotReady = true;
		listener.tryPublish();
	}
}
