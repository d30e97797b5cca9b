/*
 * A long press on an icon item starts a drag of the captured position in the adapter's menu.
 * Returning true consumes the press, so no click follows it.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class MallOptionsItemLongClickListener implements View.OnLongClickListener {
  final MallOptionsMenu.IconPagerAdapter outer;
  final int position;

  MallOptionsItemLongClickListener(MallOptionsMenu.IconPagerAdapter outer, int position) {
    this.outer = outer;
    this.position = position;
  }

  @Override public boolean onLongClick(View v) {
    outer.menu.startDrag(position);
    return true;
  }
}
