/*
 * A click on an icon item selects, through the adapter's menu, the position captured when this
 * listener was built.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class MallOptionsItemClickListener implements View.OnClickListener {
  final MallOptionsMenu.IconPagerAdapter outer;
  final int position;

  MallOptionsItemClickListener(MallOptionsMenu.IconPagerAdapter outer_, int position_) {
    outer = outer_;
    position = position_;
  }

  @Override public void onClick(View v) {
    outer.menu.selectItem(position);
  }
}
