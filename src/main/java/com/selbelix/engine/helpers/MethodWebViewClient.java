/*
 * Loads every requested URL in this same web view and returns true, so the page's own navigation
 * stays inside it.
 */
package com.selbelix.engine.helpers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MethodWebViewClient extends WebViewClient {
  final MethodView methodView;

  MethodWebViewClient(MethodView methodView) {
    this.methodView = methodView;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {

    view.loadUrl(url);

    return true;
  }
}
