/*
 * Runs when the reveal animation ends. It reaches the search view through its reveal runnable and
 * reports the start of the search to any completion handler.
 */
package com.selbelix.engine.helpers;

class SearchViewRevealEndRunnable implements Runnable {
  final SearchViewRevealRunnable reveal;

  SearchViewRevealEndRunnable(SearchViewRevealRunnable reveal) {
    this.reveal = reveal;
  }

  @Override public void run() {
    if (reveal.searchView.completionHandler != null) {
      reveal.searchView.completionHandler.onSearchStarted();
    }
  }
}
