/*
 * ImageView that pairs each shown drawable with RecyclableBitmapDrawable retain and release calls.
 * A new drawable is retained before display, and the one it replaces is released afterwards.
 * onComplete clears the image, which releases the current drawable through setImageDrawable.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RecyclableImageView extends ImageView implements Callback {

	public RecyclableImageView(Context context) {
		super(context);
	}

	public RecyclableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onComplete(){
		this.setImageDrawable(null);
	}

	@Override
	public void setImageBitmap(Bitmap bmp) {
		
		Log.v("selbelix", "Warning: RecyclableImageView set with setImageBitmap instead of setImageDrawable");
		
		Drawable lastDrawable = this.getDrawable();
		super.setImageBitmap(bmp);
		
		// Only the replaced drawable is released here; nothing is retained for the new bitmap.
		RecyclableBitmapDrawable.releaseDrawable(lastDrawable);

	}

	@Override
	public void setImageDrawable(Drawable drawable ) {
		
		Drawable lastDrawable = this.getDrawable();
		
		// Retaining before releasing means that setting the same drawable again is retained before
		// its release runs.
		RecyclableBitmapDrawable.retainDrawable(drawable);
		super.setImageDrawable(drawable);

		RecyclableBitmapDrawable.releaseDrawable(lastDrawable);

	}

}
