/*
 * Watches the fingerprint WebView and turns its events into results for the manager's pending
 * callback. Load errors count only when they hit the endpoint URL itself. A navigation carrying
 * the shopping marker ends the lookup with success and the ids from its query string. Any other
 * navigation is loaded in the same view.
 */
package com.selbelix.engine.config2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FingerprintWebViewClient extends WebViewClient {

    final FingerprintManager owner;
    final FingerprintManager.FingerprintCallback callback;

    FingerprintWebViewClient(FingerprintManager owner, FingerprintManager.FingerprintCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i("onPageStarted", "url: " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.i("onReceivedError", "description: " + description);
        String url = owner.buildEndpointUrl();
        // Errors for other resources on the page are ignored; only a failure of the endpoint page
        // ends the lookup.
        if (failingUrl.equals(url)) {
            owner.notifyResult(description, owner.pendingCallback);
        }
    }

    /**
     * Only called on API 23 and later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log.i("onReceivedHttpError", "errorResponse: " + errorResponse.toString());
        String endpointUrl = owner.buildEndpointUrl();
        // Reports to the pending callback, as onReceivedError does.
        if (request.getUrl().toString().equals(endpointUrl)) {
            owner.notifyResult(errorResponse.toString(), owner.pendingCallback);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Detect referral redirect based on the shopping marker in the URL
        if (url.contains("wixshopping")) {
            String appInstanceId = "";
            String referralInfo = "";
            String registrationId = "";
            String actualTargetAppId = "";
            String actualRegistrationId = "";

            // Without a query string every id stays an empty string; a parameter missing from a
            // present query makes that id null.
            Uri uri = Uri.parse(url);
            if (uri.getQuery() != null) {
                appInstanceId = uri.getQueryParameter("app-instance-id");
                referralInfo = uri.getQueryParameter("referral-info");
                registrationId = uri.getQueryParameter("registration-id");
                actualRegistrationId = uri.getQueryParameter("actual-registration-id");
                actualTargetAppId = uri.getQueryParameter("actual-target-app-id");
            }

            // Notify callback, if it hasn't finished yet
            if (owner.pendingCallback != null) {
                // The actual target id wins when present. With app-instance-id=A and
                // actual-target-app-id=B, B is reported; with an empty or absent actual id, A is
                // reported.
                String targetAppId = appInstanceId;
                if (!TextUtils.isEmpty(actualTargetAppId)) {
                    targetAppId = actualTargetAppId;
                }
                // The pending slot is cleared before reporting, so later fetches are accepted.
                FingerprintManager.FingerprintCallback pending = owner.pendingCallback;
                owner.pendingCallback = null;
                pending.onResult(true, null, targetAppId, referralInfo);
            }

            // Fire analytics event
            owner.analyticsProvider.trackDetailedEvent(appInstanceId, referralInfo, registrationId, actualTargetAppId, actualRegistrationId);

            // Analytics fires even when no fetch was pending. Returning false lets the WebView
            // follow the redirect itself.
            return false;

        } else {
            // Use this to load to other URLs
            view.loadUrl(url);
            // Non-marker URLs are loaded into the same view, and default handling is suppressed.
            return true;
        }

    }
}
