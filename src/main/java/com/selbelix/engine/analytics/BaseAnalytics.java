/*
 * Base for analytics providers that turn named events into HTTP GET requests. onParamsChanged
 * copies shared values out of a settings map. Every send variant ends in dispatch, which has the
 * subclass add its fields through addParams, joins the buildUrl result with the encoded query, and
 * then either queues the request on the shared Volley queue or runs it on the calling thread.
 * Subclasses name the settings key of their base URL and may vary the path per event.
 */
package com.selbelix.engine.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.InputStreamRequest;
import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.config2.ConnectionListener;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseAnalytics implements AnalyticsProvider, ConnectionListener {
    protected Context context;
    protected String analyticsUrl;
    protected String codebaseVersion;
    protected String manifestVersion;
    protected String appInstanceId;


    private RequestQueue requestQueue;

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType connectionType) {
        // Can be implemented by subclasses
    }

    @Override
    public void onParamsChanged(Map<String, Object> newParams) {
        // Every field is replaced on each call, and a key missing from the map leaves its field
        // null. A value of the wrong type throws ClassCastException. This must run before any
        // event is sent, since dispatch needs the queue and getDeviceInfo needs the context.
        context = (Context) newParams.get("context");
        codebaseVersion = (String) newParams.get("codebase-version");
        appInstanceId = (String) newParams.get("app-instance-id");
        manifestVersion = (String) newParams.get("manifest-version");
        requestQueue = (RequestQueue) newParams.get("volley-request-queue");
        appMode = (String) newParams.get("app-mode");
        appModeId = (String) newParams.get("app-mode-id");
        analyticsUrl = (String) newParams.get(getUrlKey());
        installationId = (String) newParams.get("analytics-installation-id");
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {
        // Can be implemented by subclasses
    }

    protected String appMode;
    protected String appModeId;
    protected String installationId;

    protected abstract String getUrlKey();

    protected abstract void addParams(String event, HashMap<String, String> params);

    /**
     * The default ignores the event and returns the base URL unchanged; dispatch appends the query
     * after it.
     */
    protected String buildUrl(String event) {
        return analyticsUrl;
    }

    /**
     * Joins manufacturer, model, Android release and the language code of the current
     * configuration with spaces, ending in a code such as en.
     */
    protected String getDeviceInfo() {
        return String.format(Locale.US, "%s %s Android %s %s",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                context.getResources().getConfiguration().locale.getLanguage());
    }

    protected void send(String event, HashMap<String, String> params) {
        dispatch(event, params, false);
    }

    protected void sendWithoutParams(String event) {
        dispatch(event, null, false);
    }

    protected void sendSync(String event) {
        dispatch(event, null, true);
    }

    private void dispatch(String event, HashMap<String, String> params, boolean isSync) {
        // A null map is replaced so addParams always has one to fill; a map passed in is changed
        // in place.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        addParams(event, params);

        // addParams has already run, so its fields are part of this query.
        final String requestUrl = buildUrl(event) + "?" + QueryStringUtils.encodeMap(params);
        Log.i("Analytics", getClass().getSimpleName() + " sending event: " + event + " with params: " + params + " URL: " + requestUrl);

        if (!isSync) {
            InputStreamRequest request = new InputStreamRequest(
                    requestUrl,
                    new LogSuccessListener(this, requestUrl),
                    new LogErrorListener(this, requestUrl)
            );
            // Volley performs the request off the calling thread, and the two listeners only log
            // the outcome.
            requestQueue.add(request);
        } else {
            HttpURLConnection httpConnection = null;
            try {
                httpConnection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(requestUrl).openConnection());
                httpConnection.setUseCaches(false);
                // Reading the response code sends the request and blocks until the server answers.
                // The body is never read, and any failure is swallowed by the catch below.
                httpConnection.getResponseCode();
            } catch (Exception ignored) {
                // Errors of synchronous events are ignored
            } finally {
                // Runs on success and on failure alike, so the connection is always released.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }
    }
}
