/*
 * Feeds every touch on a content page to the gesture detector and returns true. This consumes the
 * event, so the view's own onTouchEvent is not called.
 */
package com.selbelix.engine.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class MallOptionsMenuTouchListener implements View.OnTouchListener {
  final MallOptionsMenu.ContentPagerAdapter outer;
  final GestureDetector detector;

  MallOptionsMenuTouchListener(MallOptionsMenu.ContentPagerAdapter outer, GestureDetector detector) {
    this.outer = outer;
    this.detector = detector;
  }

  @Override public boolean onTouch(View v, MotionEvent e) {
    detector.onTouchEvent(e);
    return true;
  }
}
