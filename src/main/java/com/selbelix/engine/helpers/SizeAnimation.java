/*
 * Resizes a view by moving its layout width and height linearly from their values at construction
 * to the given targets.
 */
package com.selbelix.engine.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation 
{
	private int targetHeight;
	private View view;
	private int startWidth;
	private int startHeight;
	private int targetWidth;
	 
	public SizeAnimation(View view, int targetWidth, int targetHeight) 
	{
	   this.view = view;   
	   this.targetWidth = targetWidth;
	   // Start sizes come from layout params when the animation is built, so a view at
	   // MATCH_PARENT or WRAP_CONTENT starts from those negative constants, not measured pixels.
	   this.startWidth = view.getLayoutParams().width;
	   
	   this.targetHeight = targetHeight;   
	   this.startHeight = view.getLayoutParams().height;
	  
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		   // For example, width 100 to 300 at time 0.5 gives 100+(int)(200*0.5) = 200; fractions
		   // are truncated toward zero.
		   int newWidth = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
		   int newHeight = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
		 
		   ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		   layoutParams.width = newWidth;
		   layoutParams.height = newHeight;
		   // Reassigning the params requests a new layout; changing their fields alone would not.
		   view.setLayoutParams(layoutParams);	   
		}
	
	@Override
	public boolean willChangeBounds() {
	   // Tells the framework the view's bounds change while this runs.
	   return true;
	}
	
}
