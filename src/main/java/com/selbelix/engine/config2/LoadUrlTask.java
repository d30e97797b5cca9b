/*
 * Loads a URL into the owner's WebView; it is posted to the main looper because WebView calls
 * belong on that thread.
 */
package com.selbelix.engine.config2;

class LoadUrlTask implements Runnable {

    final FingerprintManager owner;
    final String url;

    LoadUrlTask(FingerprintManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.webView.loadUrl(url);
    }
}
