/*
 * Widens the search icon's touch area by 4 dp on each side by giving the edit-text container a
 * TouchDelegate over the enlarged hit rectangle.
 */
package com.selbelix.engine.helpers;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;

class SearchViewTouchAreaExpander implements Runnable {
  final MallSearchView searchView;

  SearchViewTouchAreaExpander(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void run() {
    Rect r = new Rect();
    searchView.searchIcon.getHitRect(r);
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so at a display density of 2.0 the 4 dp becomes 8
    // pixels.
    int expandBy =
        (int) TypedValue.applyDimension(1, 4, searchView.getResources().getDisplayMetrics());
    r.top -= expandBy;
    r.left -= expandBy;
    r.right += expandBy;
    r.bottom += expandBy;
    searchView.editTextContainer.setTouchDelegate(new TouchDelegate(r, searchView.searchIcon));
  }
}
