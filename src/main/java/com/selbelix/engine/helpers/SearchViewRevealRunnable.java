/*
 * Starts two parallel animations, each with a 250 ms delay and 500 ms duration. The screenshot
 * container moves to zero offset at full scale while its overlay fades in.
 */
package com.selbelix.engine.helpers;

class SearchViewRevealRunnable implements Runnable {
  final MallSearchView searchView;

  SearchViewRevealRunnable(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void run() {
    // Only this container animation carries the end listener, so the search-started callback fires
    // once, not once per animation.
    searchView.screenshotContainer.animate()
        .setDuration(500)
        .translationY(0)
        .scaleX(1)
        .scaleY(1)
        .setInterpolator(AnimationUtils2.decelerateInterpolator)
        .setStartDelay(250)
        .setListener(AnimationUtils2.createRunnableListener(new SearchViewRevealEndRunnable(this)));
    searchView.screenshotOverlay.animate()
        .setDuration(500)
        .alpha(1f)
        .setStartDelay(250)
        .setInterpolator(AnimationUtils2.decelerateInterpolator);
  }
}
