/*
 * Fetches the EULA and privacy-policy URLs from a topology endpoint and keeps them for the
 * getters. A fetch is attempted on every params update, and on connection changes while either URL
 * is still unknown. The fetching flag allows one request at a time, and the response and error
 * listeners both clear it.
 */
package com.selbelix.engine.config2;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.UrlBuilder;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;

import java.util.Map;

public class TopologyManager implements ConnectionListener {

    public static TopologyManager instance;

    static final String TAG = TopologyManager.class.getSimpleName();
    private String baseUrl;
    private String extraParams;
    private String appInstanceId;
    String eulaUrl;
    String privacyPolicyUrl;
    private RequestQueue requestQueue;
    boolean fetching = false;
    private Map<String, String> extraHeaders;

    public static synchronized TopologyManager getInstance() {
        if (instance == null) {
            instance = new TopologyManager();
        }

        return instance;
    }

    private void fetchTopology() {
        // A call while a request is in flight is dropped, not queued.
        if (!fetching) {
            fetching = true;

            Log.d(TAG, "Fetching dynamic topology");

            HeadersJsonRequest request = new HeadersJsonRequest(buildTopologyUrl(), null, extraHeaders,
                    new TopologyResponseListener(this),
                    new TopologyErrorListener(this));

            requestQueue.add(request);
        }
    }

    private String buildTopologyUrl() {
        return UrlBuilder.create(baseUrl, "1.0.0").
                appInstanceId(appInstanceId)
                .queryParams(extraParams)
                .build();
    }

    private boolean isTopologyMissing() {
        // True until a response has supplied both URLs.
        return eulaUrl == null || privacyPolicyUrl == null;
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {

    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type) {
        // Refetches only while the device is connected and a URL is still missing; once both are
        // known, connection changes do nothing.
        if (NetworkConnectionReceiver.isNetworkConnected(AppDelegate.getInstance()) &&
                isTopologyMissing()) {
            fetchTopology();
        }
    }

    @Override
    public void onParamsChanged(Map<String, Object> params) {
        baseUrl = (String) params.get("url");
        extraParams = (String) params.get("extra-params");
        extraHeaders = (Map<String, String>) params.get("extra-headers");
        appInstanceId = (String) params.get("app-instance-id");

        // The queue is taken from the first params update that sets it and kept after that; later
        // values are ignored.
        if (requestQueue == null) {
            requestQueue = (RequestQueue) params.get("volley-request-queue");

        }

        // Runs even when both URLs are already known, so new params refresh them.
        fetchTopology();
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }
}
