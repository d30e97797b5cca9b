/*
 * Finishes closing the menu: unblocks touches on its blocking layout and clears the closing flag.
 */
package com.selbelix.engine.helpers;

class MenuHideRunnable implements Runnable {
  final MallOptionsMenu menu;

  MenuHideRunnable(MallOptionsMenu menu) {
    this.menu = menu;
  }

  @Override public void run() {
    menu.touchBlockingLayout.setIsTouchBlocked(false);
    menu.isClosing = false;
  }
}
