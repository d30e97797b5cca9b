/*
 * Stops the WebView's current load and drops it, so the next fingerprint fetch creates a fresh
 * one.
 */
package com.selbelix.engine.config2;

class StopLoadingTask implements Runnable {

    final FingerprintManager owner;

    StopLoadingTask(FingerprintManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.webView.stopLoading();
        owner.webView = null;
    }
}
