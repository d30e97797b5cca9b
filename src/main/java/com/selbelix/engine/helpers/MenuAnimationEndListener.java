/*
 * When the menu animation ends, clears the moved flag. If the menu was marked ready, it reloads
 * its items from MallManager's downloaded apps, then always clears ready.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class MenuAnimationEndListener extends AnimatorListenerAdapter {
  final MallOptionsMenu menu;

  MenuAnimationEndListener(MallOptionsMenu menu) {
    this.menu = menu;
  }

  @Override public void onAnimationEnd(Animator animation) {
    menu.wasMoved = false;
    if (menu.isReady) {
      menu.items = com.selbelix.engine.config2.MallManager.getInstance().getDownloadedApps();
    }
    menu.isReady = false;
  }
}
