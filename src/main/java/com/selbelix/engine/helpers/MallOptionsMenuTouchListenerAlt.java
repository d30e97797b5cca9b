/*
 * Passes each touch event to the gesture detector, which decides on taps and flings, and always
 * returns true, so the view itself never handles the touch.
 */
package com.selbelix.engine.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class MallOptionsMenuTouchListenerAlt implements View.OnTouchListener {
  final MallOptionsMenu.ContentPagerAdapter outer;
  final GestureDetector detector;

  MallOptionsMenuTouchListenerAlt(MallOptionsMenu.ContentPagerAdapter outer,
      GestureDetector detector) {
    this.outer = outer;
    this.detector = detector;
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    detector.onTouchEvent(event);
    return true;
  }
}
