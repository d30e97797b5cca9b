package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.ImageCallback;

/**
 * Loads a main image and, if that fails or yields no bitmap, tries a fallback image once,
 * reporting the outcome to a FallbackListener.
 */
public class FallbackImageView extends ImageView implements ImageCallback {
	
	private FallbackListener listener;
	private String fallbackImageUrl;
	private String mainImageUrl;
	private boolean usingFallback;

	private Object tag;
	private long startTime;

	private boolean useCache;

	public interface FallbackListener {

		/**
		 * View is complete with main image.
		 * @param time the time took to load image
		 * @param tag loader tag object 
		 */
		public void onLoaded(FallbackImageView v, long time, Object tag);

		/**
		 * Failed to load image completely, main and fallback.
		 */
		public void onFailed(FallbackImageView view, Object tag);

		/**
		 * View loaded with fallback url.
		 * @param time the time took to load image
		 * @param tag loader tag object 
		 */
		public void onFallbackLoaded(FallbackImageView v, long time, Object tag);	
	}

	public FallbackImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FallbackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FallbackImageView(Context context) {
		super(context);
	}

	private void onLoadFailed() {
		// Only one retry. A failure of the fallback load is reported instead of retried.
		if (!usingFallback) {
			usingFallback = true;
			startLoad(fallbackImageUrl);
		} else if (listener != null) {
			listener.onFailed(this, tag);
		}
	}

	private void startLoad(String url) {
		// Passes the screen's pixel size and the current cache flag with every request.
		AssetLoader.getInstance().load(url, this, tag, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels, useCache);
	}

	@Override
	public void onSuccess(Bitmap resource, Object callbackToken) {
		// Callbacks are matched to the current load by tag identity. A null tag accepts any
		// callback, including late ones from earlier loads.
		if (tag == null || callbackToken == tag) {
			if (resource != null) {
				this.setImageBitmap(resource);
				if (listener != null) {
					if (usingFallback) {
						listener.onFallbackLoaded(this, System.currentTimeMillis() - startTime, tag);
					} else {
						listener.onLoaded(this, System.currentTimeMillis() - startTime, tag);
					}
				}	
			} else {
				// A null bitmap counts as a failure and triggers the fallback.
				onLoadFailed();
			}
		}
	}

	/**
	 * Load image resource to display.
	 * @param url the primary image source
	 * @param fallbackUrl an optional fallback url if main fails
	 */
	public void load(String url, String fallbackUrl, Object tag, FallbackListener listener) {
		this.tag = tag;
		this.mainImageUrl = url;
		this.fallbackImageUrl = fallbackUrl;
		this.listener = listener;
		// The start time is not reset for the fallback, so its reported time includes the failed
		// main attempt.
		this.usingFallback = false;
		this.startTime = System.currentTimeMillis();

		startLoad(this.mainImageUrl);
	}

	@Override
	public void onFailure(Throwable error, Object callbackToken) {
		// There is no null-tag shortcut here. A null tag matches only a null token.
		if (callbackToken == tag) {
			onLoadFailed();
		}
	}

	public String getFallbackImageUrl() {
		return fallbackImageUrl;
	}

	public String getMainImageUrl() {
		return mainImageUrl;
	}

	/**
	 * Takes effect from the next load.
	 */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}
}
