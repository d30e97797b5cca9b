/*
 * Image callback for a refresher: a loaded bitmap becomes its icon, and success or failure alike
 * marks the icon ready and calls tryPublish.
 */
package com.selbelix.engine.config2;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

class PrimaryBitmapListener implements ImageCallback {
	final MallManager.AppMetadataRefresher listener;
	PrimaryBitmapListener(MallManager.AppMetadataRefresher listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(Bitmap bitmap, Object tag) {
		listener.icon = bitmap;
		listener.iconReady = true;
		listener.tryPublish();
	}
	
	@Override
	public void onFailure(Throwable throwable, Object tag) {
		// On failure the icon keeps its previous value, so publishing proceeds without a new one.
		listener.iconReady = true;
		listener.tryPublish();
	}
}
