/*
 * Animates a view's top and left margins toward target values by rewriting its RelativeLayout
 * params on every frame.
 */
package com.selbelix.engine.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {

  private View view;
  private int startLeftMargin;
  private int startTopMargin;
  private int targetLeftMargin;
  private int targetTopMargin;

  public MarginAnimation(View v, int toTopMargin, int toLeftMargin) {
    view = v;
    targetLeftMargin = toLeftMargin;
    targetTopMargin = toTopMargin;
    // The params must be RelativeLayout.LayoutParams or the cast throws. The start margins are
    // read now, so any change made before the animation starts is overwritten from these values.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
    startTopMargin = params.topMargin;
    startLeftMargin = params.leftMargin;
  }

  @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
    // This is a linear step truncated to int. For example, start 0, target 100 and interpolated
    // time 0.25 give a margin of 25.
    params.topMargin =
        (int) (startTopMargin + ((targetTopMargin - startTopMargin) * interpolatedTime));
    params.leftMargin =
        (int) (startLeftMargin + ((targetLeftMargin - startLeftMargin) * interpolatedTime));
    view.setLayoutParams(params);
  }

  @Override public boolean willChangeBounds() {
    return true;
  }

}
