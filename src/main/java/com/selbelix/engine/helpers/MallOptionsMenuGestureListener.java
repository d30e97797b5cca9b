/*
 * Handles gestures for one content page. A fling or a single tap-up selects the page's captured
 * position in the menu, then returns SimpleOnGestureListener's default result, which is false.
 */
package com.selbelix.engine.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MallOptionsMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
  final MallOptionsMenu.ContentPagerAdapter outer;
  final int position;

  MallOptionsMenuGestureListener(MallOptionsMenu.ContentPagerAdapter outer, int position) {
    this.outer = outer;
    this.position = position;
  }

  @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    outer.menu.selectItem(position);
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    outer.menu.selectItem(position);
    return super.onSingleTapUp(event);
  }
}
