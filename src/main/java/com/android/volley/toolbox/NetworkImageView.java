package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {

	/**
	 * Whether the image loader may use its cache for this view
	 */
	private boolean cacheEnabled;

	/**
	 * A listener used to notify process about the loaded image
	 *
	 */
	public interface BitmapListener{
		/**
		 * Receives null when the URL is empty, and the current bitmap when the view already shows
		 * the requested URL and holds a BitmapDrawable.
		 */
		public void onBitmap(Bitmap bitmap);
	}

    /**
     * The URL of the network image to load
     */
    private String url;

    /**
     * Local bitmap to be used instead of the image URL
     */
    private Bitmap localBitmap;
    
    /**
     * Local Drawable to be used instead of the image URL
     */
    private Drawable localDrawable;

    
    /**
     * Set only by setLocalImageBitmap; while true, every layout pass shows the stored local bitmap
     * after the load step.
     */
    private boolean showLocalBitmap;
    
    /**
     * Set only by setLocalImageDrawable. Each local setter clears the other flag, so at most one
     * of the two is true.
     */
    private boolean showLocalDrawable;
    
    
    BitmapListener bitmapListener;
    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    int defaultImageId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    int errorImageId;

    /** Local copy of the ImageLoader. */
    private ImageLoader imageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A resource ID of 0 means no default, so the image is cleared instead.
     */
    private void showDefaultImage() {    	
        if (defaultImageId != 0) {
        	setImageResource(defaultImageId);
        }
        else{
        	setImageBitmap(null);
        }
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        boolean wrapWidth = false;
        boolean wrapHeight = false;
        // Layout params are null before the view has a parent; both flags then stay false and the
        // current size is used.
        if(getLayoutParams() != null){
	        if(getLayoutParams().width == LayoutParams.WRAP_CONTENT){
	        	wrapWidth = true;
	        }
	        if(getLayoutParams().height == LayoutParams.WRAP_CONTENT){
	        	wrapHeight = true;
	        }
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(url)) {
            // The pending request is cancelled before the container is dropped, so a late result
            // cannot land on this view.
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            if(bitmapListener!=null)bitmapListener.onBitmap(null);
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            // Same URL: no new request is made. The listener is called again only when a
            // BitmapDrawable is showing.
            if (imageContainer.getRequestUrl().equals(url)) {
            	// if the request is from the same URL, return.
            	if(bitmapListener!=null && getDrawable() != null && getDrawable() instanceof BitmapDrawable){
            		bitmapListener.onBitmap(((BitmapDrawable)getDrawable()).getBitmap());
            	}
                return;
            } else {
            	// if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                // Shows the default image while the new URL loads.
                showDefaultImage();
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        // Requires a loader set through setImageUrl; this line is only reached with a non-empty
        // URL.
        ImageLoader.ImageContainer newContainer = imageLoader.get(url,
                new NetworkImageListener(this, isInLayoutPass), maxWidth, maxHeight);

        // update the ImageContainer to be the new bitmap container.
        imageContainer = newContainer;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reload the image if a URL and a loader were already set.
        if (url != null && imageLoader != null ) {
            loadImageIfNecessary(false);
            if(showLocalBitmap)
            	setImageBitmap(localBitmap);
            else if(showLocalDrawable)
            	setImageDrawable(localDrawable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            // The container is cleared so the next load starts a new request instead of returning
            // early on a matching URL.
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The load step runs first, so a local bitmap or drawable replaces whatever that step
        // displayed.
        loadImageIfNecessary(true);
        if(showLocalBitmap)
        	setImageBitmap(localBitmap);
        else if(showLocalDrawable)
        	setImageDrawable(localDrawable);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     * 
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} 
     * and {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this method.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
    	setImageUrl(url,imageLoader,null);
    }
    
    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     * 
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} 
     * and {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this method.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, BitmapListener bitmapListener) {
        setImageUrl(url, imageLoader, bitmapListener,true);
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     * 
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} 
     * and {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this method.
     *
     */
    public void setImageUrl(String url, ImageLoader imageLoader, BitmapListener bitmapListener, boolean cacheEnabled) {
        // Local images are cleared here, which is why setLocalImageBitmap and
        // setLocalImageDrawable must be called after this method.
        this.url = url;
        this.imageLoader = imageLoader;
        this.bitmapListener = bitmapListener;
        // The URL has potentially changed. See if we need to load it.
        this.showLocalBitmap = false;
        this.showLocalDrawable = false;
        this.cacheEnabled = cacheEnabled;
        this.localBitmap = null;
        this.localDrawable = null;
        loadImageIfNecessary(false);
    }
    
    /**
     * Assign a local Bitmap to the image view.
     * Make sure to call {#setImageUrl} BEFORE calling this method 
     * @param bitmap
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
    	this.showLocalBitmap = true;
    	this.showLocalDrawable = false;
    	this.localBitmap = bitmap;
    	this.localDrawable = null;
    	// Nothing changes on screen until the next layout pass, where onLayout applies the bitmap.
    	requestLayout();
	}
    
    /**
     * Assign a local Drawable to be used instead of a remote Imageurl
     * Call this AFTER {@link #setImageUrl}
     * @param drawable
     */
    public void setLocalImageDrawable(Drawable drawable) {
    	this.showLocalBitmap = false;
    	this.showLocalDrawable = true;
    	this.localBitmap = null;
    	this.localDrawable = drawable;
    	requestLayout();
	}
}
