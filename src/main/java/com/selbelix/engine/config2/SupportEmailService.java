/*
 * Sends a user's support message, as a JSON object with "email" and "message" fields, to a URL
 * built from settings received through onParamsChanged, via one instance from getInstance. The
 * outcome reaches the caller's ResultListener through SupportEmailResponseListener or
 * SupportEmailErrorListener. onParamsChanged must run before sendEmail, since the Volley request
 * queue comes from the params and is null until then.
 */
package com.selbelix.engine.config2;

import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.UrlBuilder;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support Email web service
 */
public class SupportEmailService implements ConnectionListener {

    private static SupportEmailService instance;

    private String rootUrl;
    private String version;
    private String appInstanceId;
    private String appInstallationId;
    private String serviceType;
    private String extraParams;
    private Map<String, String> extraHeaders;
    /**
     * Taken only from the first params that contain it; later params never replace it.
     */
    private com.android.volley.RequestQueue requestQueue = null;
    private SupportEmailService() {
    }

    public static synchronized SupportEmailService getInstance() {
        if(instance == null)
            instance = new SupportEmailService();

        return instance;
    }

    /**
     * Built anew on each send, so the most recent params apply.
     */
    private String buildUrl() {
        return UrlBuilder.create(rootUrl, version)
                .appInstanceId(appInstanceId)
                .appInstallationId(appInstallationId)
                .appServiceType(serviceType)
                .queryParams(extraParams)
                .build();
    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType connectionType) {}

    public void sendEmail(String email, String supportMessage, ResultListener callback) {
        String url = buildUrl();

        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("message", supportMessage);
        } catch(JSONException e) {
            // A JSON build failure is reported through the callback, and no request is queued.
            if (callback != null) {
                callback.onEventFailed(e, null);
            }
            return;
        }

        HeadersJsonRequest req = new HeadersJsonRequest(url, json, extraHeaders,
                new SupportEmailResponseListener(this, callback),
                new SupportEmailErrorListener(this, callback));
        // The callback fires later, from one of the two listeners, once Volley finishes the
        // request.
        requestQueue.add(req);
    }

    @Override
    public void onParamsChanged(Map<String, Object> params) {
        // Each call overwrites these fields; a key absent from params sets its field to null.
        appInstanceId = (String) params.get("app-instance-id");
        appInstallationId = (String) params.get("app-installation-id");
        version = (String) params.get("version");
        rootUrl = (String) params.get("root-url");
        extraParams = (String) params.get("extra-params");
        extraHeaders = (Map<String, String>) params.get("extra-headers");
        serviceType = (String) params.get("app-service-type");
        if (requestQueue == null) {
            requestQueue = (com.android.volley.RequestQueue) params.get("volley-request-queue");
        }
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {}

}
