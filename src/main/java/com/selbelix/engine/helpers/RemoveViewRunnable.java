/*
 * Removes the overlay activity indicator from the container when run. As a Runnable, it can be
 * posted to run later.
 */
package com.selbelix.engine.helpers;

import android.view.ViewGroup;

final class RemoveViewRunnable implements Runnable {
  final ViewGroup container;
  final OverlayActivityIndicator indicator;

  RemoveViewRunnable(ViewGroup container, OverlayActivityIndicator indicator) {
    this.container = container;
    this.indicator = indicator;
  }

  @Override public void run() {
    container.removeView(indicator);
  }
}
