/*
 * Runs one fingerprint lookup at a time and reports the outcome through a FingerprintCallback. The
 * lookup loads an endpoint URL in a hidden WebView with JavaScript enabled. Settings arrive
 * through onParamsChanged, which must come before fetchFingerprint; otherwise the URL is null and
 * the call fails at once. The pending callback is the shared state. FingerprintWebViewClient
 * reports into it and clears it. reset clears it and stops and drops the WebView on the main
 * thread.
 */
package com.selbelix.engine.config2;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.UrlBuilder;

import java.util.Map;

public class FingerprintManager implements ConnectionListener {

    private String endPointUrl;
    private String extraParams;
    private String appServiceType;
    WebView webView;
    AnalyticsProvider analyticsProvider;
    FingerprintCallback pendingCallback;

    public interface FingerprintCallback {
        void onResult(boolean success, String errorMessage, String appInstanceId, String referralInfo);
    }

    public static FingerprintManager instance;

    public static synchronized FingerprintManager getInstance() {
        if (instance == null) {
            instance = new FingerprintManager();
        }

        return instance;
    }

    private FingerprintManager() {

    }

    @Override
    public void onOnlineChanged(boolean isOnline) {

    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType newConnection) {

    }

    @Override
    public void onParamsChanged(Map<String, Object> params) {
        // Each update replaces all four settings, and a key absent from the map sets its field to
        // null.
        analyticsProvider = (AnalyticsProvider) params.get("fingerprint-analytics-provider");
        endPointUrl = (String) params.get("fingerprint-end-point-url");
        extraParams = (String) params.get("fingerprint-extra-params");
        appServiceType = (String) params.get("fingerprint-app-service-type");
    }

    public void reset() {
        pendingCallback = null;
        if (webView != null) {
            Handler handler = new Handler(webView.getContext().getMainLooper());
            handler.post(new StopLoadingTask(this));
        }
    }

    /**
     * Logs the error as an indexed analytics event, then reports failure. The pending slot is
     * cleared only when this callback owns it, so a stale callback cannot free the slot of a newer
     * fetch.
     */
    void notifyResult(String errorMessage, FingerprintCallback callback) {
        analyticsProvider.trackIndexedEvent(2011, errorMessage);
        if (callback != null) {
            callback.onResult(false, errorMessage, null, null);

            if (callback == pendingCallback) {
                pendingCallback = null;
            }
        }
    }

    /**
     * Returns null when no endpoint is configured. The WebView client rebuilds this same URL to
     * tell failures of the endpoint page from failures of other resources.
     */
    final String buildEndpointUrl() {
        if (endPointUrl == null) {
            return null;
        }

        return UrlBuilder.create(endPointUrl, "1.0.0")
                .appendPaths("index")
                .fingerprintServiceType(appServiceType)
                .queryParams(extraParams)
                .build();
    }

    public void fetchFingerprint(Context context, FingerprintCallback callback) {
        String url = buildEndpointUrl();

        if (url == null) {
            notifyResult("empty endpoint url", callback);
        } else if (pendingCallback == null) {
            pendingCallback = callback;

            // The WebView and its client are built once and reused until reset drops them.
            if (webView == null) {
                webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);

                webView.setVisibility(View.INVISIBLE);
                webView.setWebViewClient(new FingerprintWebViewClient(this, callback));
            }

            Handler handler = new Handler(context.getMainLooper());
            handler.post(new LoadUrlTask(this, url));
        }
    }

}
