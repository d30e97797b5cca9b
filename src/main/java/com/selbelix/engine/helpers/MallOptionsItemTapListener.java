/*
 * A tap on an icon item selects the menu item at the position fixed when this listener was built.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class MallOptionsItemTapListener implements View.OnClickListener {
  final MallOptionsMenu.IconPagerAdapter outer;
  final int position;

  MallOptionsItemTapListener(MallOptionsMenu.IconPagerAdapter outer_, int position_) {
    outer = outer_;
    position = position_;
  }

  @Override public void onClick(View v) {
    outer.menu.selectItem(position);
  }
}
