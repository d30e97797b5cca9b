/*
 * Shows one remote image inside a frame, loading it through the AssetLoader singleton and taking
 * the result through the ImageCallback methods. setImageFromUrl prepares the view for the loading
 * style (placeholder, empty, current image kept, or a lazily added progress bar), stores a
 * listener and a request tag, then starts the load. onSuccess and onFailure act only when their
 * tag is the same object as the stored one, so results of superseded requests are dropped.
 * onMeasure can derive one side from the other through aspectRatio. onComplete tears the view
 * down: it cancels the request, releases the image and removes the inner ImageView, after which
 * the image setters do nothing.
 */
package com.selbelix.engine.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.MaterialDesignImageAnimator;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.RecyclableBitmapDrawable;
import com.selbelix.engine.helpers.AnimationHelper;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class AssetImageView extends FrameLayout implements ImageCallback, Callback {

	/**
	 * No branch in setImageFromUrl handles KeepOld, so with that style the current drawable simply
	 * stays until the new bitmap arrives.
	 */
	public enum LoadingStyle {
	
		Placeholder,  	// show the placeholder image while loading
		Transparent,	// show nothing while loading
		KeepOld,		// keep the old image while loading
		ActivityIndicatorLight, // show a light version of activity indicator while loading
		ActivityIndicatorDark,  // show a dark version of an activity indicator while loading.
	}
	
	public interface OnLoadListener {
		
		void onLoaded(AssetImageView v, Object tag);
	}
	
	protected String url;
	public LoadingStyle loadingStyle;
	public AnimationHelper.AnimationType fadeStyle;
	/**
	 * Height divided by width; 0 turns the aspect logic in onMeasure off.
	 */
	public float aspectRatio = 0.0f;
	public boolean pending;
	protected OnLoadListener loadedListener;
	/**
	 * Identifies the request in flight; results are matched against it by reference, not by
	 * equals.
	 */
	protected Object tag;

	/**
	 * Set when a load starts and compared in onSuccess to decide whether to animate.
	 */
	private long loadStartTime;
	/**
	 * Handle of the load in flight, used to cancel it when a new URL is set or the view is torn
	 * down.
	 */
	private ImageLoader.ImageContainer pendingRequest;
	protected ImageView imageView;
	protected ProgressBar progressBar;
	
	public AssetImageView(Context context) {
		super(context);
		
		init();
	}
	
	public AssetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public AssetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
	}
	
	/**
	 * Shared by all three constructors; it resets the state and adds the full-size, centered inner
	 * ImageView as the first child.
	 */
	void init() {
		
		this.url = null;
		this.loadingStyle = LoadingStyle.Placeholder;
		this.fadeStyle = AnimationHelper.AnimationType.FadeIn;
		this.pending = false;
		this.loadedListener = null;
		this.tag = null;
		
		LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.gravity = Gravity.CENTER;
		
		this.imageView = new ImageView(getContext());
		this.imageView.setLayoutParams(layout);
		this.addView(imageView, layout);
		
		// Children that are GONE, such as a hidden progress bar, are still measured.
		setMeasureAllChildren(true);
		// FrameLayout skips drawing by default; this makes the frame draw itself.
		setWillNotDraw(false);
		setClipChildren(false);
		
	}
	
	@Override
	public void onSuccess(Bitmap bmp, Object tag) {
		
		// A result whose tag is not the stored object belongs to an older or cancelled request and
		// is ignored, as is any result after onComplete has cleared imageView.
		if (bmp != null && tag == this.tag && imageView != null) {
			
			// Animation follows only for slow loads: with a non-placeholder style, a 40 ms cache
			// hit is shown at once, while a 400 ms download is desaturated back to color over 1000
			// ms.
			imageView.setImageBitmap(bmp);
			
			// the request is done
			this.pendingRequest = null;
			
			// animate only when no placeholder was shown and loading took longer than 150 ms
			if (!loadingStyle.equals(LoadingStyle.Placeholder) && ((System.currentTimeMillis() - this.loadStartTime) > 150)) {
				// bring image from grayscale to normal, in an animated way.
				MaterialDesignImageAnimator.animateDesaturation(imageView, 1000L);
			}

			// inform any listener
			if(loadedListener != null) {
				loadedListener.onLoaded(this, tag);
			}

			// Clearing the listener and tag after notifying makes the listener fire at most once;
			// a repeated result for the same request no longer matches the tag.
			loadedListener = null;
			this.tag = null;
			
			if (progressBar != null) {
				// hide the progress bar we might have shown
				progressBar.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	public void onFailure(Throwable t, Object tag) {
		// the current request is done; hide the progress bar we might have shown
		if (tag == this.tag) {
			// Failure only ends the request; the listener is not called, and tag and listener
			// remain set.
			this.pendingRequest = null;
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onComplete() {
		
		// Once this has run, imageView is null, so setImageBitmap, setImageDrawable and
		// setScaleType do nothing, getDrawable returns null, and late results are ignored.
		loadedListener = null;
		this.tag = null;
		
		if (pendingRequest != null) {
			pendingRequest.cancelRequest();
			pendingRequest = null;
		}
		
		if (imageView != null) {
			
			// release image
			imageView.setImageDrawable(null);
			
			removeView(imageView);
			imageView = null;
		}
	}
	
	public Drawable getDrawable() {
		return imageView == null ? null : imageView.getDrawable();
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		
		// Example with aspectRatio 0.5: width EXACTLY 300 and height AT_MOST gives an exact height
		// of round(300 * 0.5) = 150; height EXACTLY 200 with a non-exact width gives an exact
		// width of round(200 / 0.5) = 400.
		if (aspectRatio != 0) {
			
			// Both blocks read these original modes and sizes, so the second block never sees a
			// height spec rewritten by the first.
			int wmode = MeasureSpec.getMode(widthMeasureSpec);
			int hmode = MeasureSpec.getMode(heightMeasureSpec);
			int wmeasure = MeasureSpec.getSize(widthMeasureSpec);
			int hmeasure = MeasureSpec.getSize(heightMeasureSpec);
			
			if ((hmeasure == 0 && wmeasure != 0) || (wmode == MeasureSpec.EXACTLY && hmode != MeasureSpec.EXACTLY)) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(wmeasure * aspectRatio), MeasureSpec.EXACTLY);
			}
			
			if ((wmeasure == 0 && hmeasure != 0) || (hmode == MeasureSpec.EXACTLY && wmode != MeasureSpec.EXACTLY)) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(hmeasure / aspectRatio), MeasureSpec.EXACTLY);
			}
	    }
		
		// FrameLayout measures the children with the possibly rewritten specs, so the inner
		// ImageView fills the derived size.
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		if(imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public void setImageDrawable(Drawable drawable) {
		if(imageView != null) {
			imageView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * A fresh Object per call gives every request its own tag, so only the latest result matches.
	 */
	public void setImageFromUrl(String url, AssetLoader.CachePolicy policy) {
		setImageFromUrl(url, policy, null, new Object());
	}
	

	public void setImageFromUrl(String url, AssetLoader.CachePolicy policy, OnLoadListener listener, Object tag) {
		
		this.url = url;
		boolean cache = false;
		
		
		// cancel any existing request
		if(pendingRequest != null) {
			pendingRequest.cancelRequest();
		}
		
		// A null URL clears the image, forgets listener and tag, and hides any spinner without
		// starting a load.
		if(url == null) {
			
			setImageDrawable(null);
			this.loadedListener = null;
			this.tag = null;
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			
		} else {
			
			// show placeholder due to the desired loading style
			if (loadingStyle.equals(LoadingStyle.Placeholder)) {
				// The placeholder resource is decoded anew on every load with this style.
				setImageDrawable(new RecyclableBitmapDrawable(getResources(),  DensityUtils.decodeResource(R.drawable.placeholder, getContext())));
			} else if (loadingStyle.equals(LoadingStyle.Transparent)) {
				setImageDrawable(null);
			} else if (loadingStyle.equals(LoadingStyle.ActivityIndicatorLight) || loadingStyle.equals(LoadingStyle.ActivityIndicatorDark)) {
				setImageDrawable(null);
				// The progress bar is created on first use, centered at its natural size, and then
				// only shown or hidden.
				if (progressBar == null) {
					LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layout.gravity = Gravity.CENTER;
					progressBar = OverlayActivityIndicator.createProgressBar(getContext());
					addView(progressBar, layout);
				}
				progressBar.setVisibility(View.VISIBLE);
			}
			
			// Listener and tag must be in place before the load starts, because a cached bitmap
			// can be delivered synchronously inside load and must already match the tag in
			// onSuccess.
			this.loadedListener = listener;
			this.tag = tag;
			
			// Every policy except NoCache, including NoCacheLookup, turns into cache = true.
			if (policy != AssetLoader.CachePolicy.NoCache)
				cache = true;
			
			this.loadStartTime = System.currentTimeMillis();
			
			// The measured size is 0 x 0 if the view has not been through a layout pass yet.
			pendingRequest = AssetLoader.getInstance().load(this.url, this, this.tag, getMeasuredWidth(), getMeasuredHeight(), cache);
		}
	}
	
	/**
	 * Names must match the enum constants exactly, case included; null or any other string keeps
	 * the current style.
	 */
	public void setLoadingStyleFromString(String style) {
		
		if (style != null) {
			if (style.equals("Placeholder"))
				loadingStyle = LoadingStyle.Placeholder;
			else if (style.equals("Transparent"))
				loadingStyle = LoadingStyle.Transparent;
			else if (style.equals("KeepOld"))
				loadingStyle = LoadingStyle.KeepOld;
			else if (style.equals("ActivityIndicatorLight"))
				loadingStyle = LoadingStyle.ActivityIndicatorLight;
			else if (style.equals("ActivityIndicatorDark"))
				loadingStyle = LoadingStyle.ActivityIndicatorDark;
		}
	}
	
	public void setScaleType(ImageView.ScaleType type) {
		if(this.imageView != null) {
			this.imageView.setScaleType(type);
		}
	}
	
	/**
	 * "Center" fits inside, "Crop" fills and crops, "Stretch" fills ignoring proportions; null or
	 * any other string leaves the scale type unchanged.
	 */
	public void setScalingFromString(String scaling) {
		
		if (scaling != null) {
			if (scaling.equals("Center"))
				setScaleType(ImageView.ScaleType.FIT_CENTER);
			else if (scaling.equals("Crop"))
				setScaleType(ImageView.ScaleType.CENTER_CROP);
			else if (scaling.equals("Stretch"))
				setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
