/*
 * BitmapDrawable with a reference count, plus static helpers that retain or release any Drawable,
 * recursing into LayerDrawable layers. Each retain and release logs the new count, and release
 * then checks whether the count has reached zero.
 */
package com.selbelix.engine.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

public class RecyclableBitmapDrawable extends BitmapDrawable implements RefCounted  
{
	/**
	 * Starts at zero, so a drawable that was never retained already counts as unused; extra
	 * releases drive it negative.
	 */
	private int refCount = 0;

	public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
	
	public static void retainDrawable(Drawable drawable)
	{
		// Null and drawables that are neither RefCounted nor layered are ignored; a RefCounted
		// drawable found in two layers is retained twice.
		if (drawable != null)
		{
			if( drawable instanceof RefCounted )
			{
				RefCounted refCounted = (RefCounted)drawable;
				refCounted.retain();
			}
			else if( drawable instanceof LayerDrawable )
			{
				LayerDrawable layerDrawable = (LayerDrawable)drawable;
				
				for (int i=0;i<layerDrawable.getNumberOfLayers(); ++i)
				{
					retainDrawable(layerDrawable.getDrawable(i));
				}
			}					
		}
	}
	
	/**
	 * Must be called in step with retainDrawable for the same drawable, since it walks the same
	 * layers.
	 */
	public static void releaseDrawable(Drawable drawable)
	{
		if (drawable != null)
		{
			if( drawable instanceof RefCounted )
			{
				RefCounted refCounted = (RefCounted)drawable;
				refCounted.release();
			}
			else if( drawable instanceof LayerDrawable )
			{
				LayerDrawable layerDrawable = (LayerDrawable)drawable;
				
				for (int i=0;i<layerDrawable.getNumberOfLayers(); ++i)
				{
					releaseDrawable(layerDrawable.getDrawable(i));
				}
			}					
		}				
	}
	
	@Override
	public synchronized void retain() {
		++refCount;
		Log.w("bitmaps", String.format("RecyclableBitmapDrawable %s retained, refcount=%d", toString(), refCount));
	}

	@Override
	public synchronized void release() {
		--refCount;
		Log.w("bitmaps", String.format("RecyclableBitmapDrawable %s released, refcount=%d", toString(), refCount));
		// Checked under the same lock as the decrement, so the count can't change between the two.
		recycleIfUnused();
	}

	public synchronized void recycleIfUnused() {
		// Uses <= so an over-released drawable with a negative count still counts as unused; for a
		// bitmap present this only logs it.
		if (refCount <= 0)
		{
			Bitmap btm = getBitmap();
			if (btm != null)
			{
				Log.e("bitmaps", String.format("Bitmap recycled: %s", btm.toString()));
			}			
		}
	}

	
}
