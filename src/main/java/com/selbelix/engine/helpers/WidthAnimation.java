/*
 * Width-only counterpart of SizeAnimation: it moves the view's layout width linearly from its
 * value at construction to the target and leaves the height alone.
 */
package com.selbelix.engine.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthAnimation extends Animation 
{
	private int targetWidth;
	private View view;
	private int startWidth;
	 
	public WidthAnimation(View view, int targetWidth) 
	{
	   this.view = view;   
	   this.targetWidth = targetWidth;
	   // The start width is whatever the layout params held at construction, so build the
	   // animation just before starting it.
	   this.startWidth = view.getLayoutParams().width;
	  
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		   // For example, 300 to 0 at time 0.25 gives 300+(int)(-300*0.25) = 225.
		   int newWidth = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
		 
		   ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		   layoutParams.width = newWidth;
		   view.setLayoutParams(layoutParams);	   
		}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) 
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}
	
	@Override
	public boolean willChangeBounds() {
	   return true;
	}
	
}
