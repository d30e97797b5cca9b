/*
 * Keeps the last known vacation-mode flag and message for backend requests, through one instance
 * from getInstance. onParamsChanged stores the endpoint settings and immediately starts a check.
 * checkVacationMode builds a "vacation-mode" URL and hands the request to the provider taken from
 * params, and the response and error listener classes write the flag and message straight into
 * this object before calling the callback. Going online clears the state.
 */
package com.selbelix.engine.config2;

import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.UrlBuilder;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;

import java.util.Map;

/**
 * Maintains and provides vacation mode status for backend REST API requests
 */
public class VacationModeManager implements ConnectionListener {

    public interface VacationModeCallback {
        void onStatus(boolean vacationMode, String message);
    }

    public static VacationModeManager instance = null;
    private VacationModeManager(){
    }
    public static synchronized VacationModeManager getInstance() {
        if(instance == null)
            instance = new VacationModeManager();

        return instance;
    }

    private String endPointUrl;
    private String extraParams;
    private Map<String, String> extraHeaders;
    private String appInstanceId;
    private com.selbelix.engine.callbacks.RequestErrorCallback requestQueue;
    private String serviceType;
    /**
     * Package-private so the listener classes in this package can set them; read through
     * isVacationMode and getMessage.
     */
    boolean vacationMode;
    String message;

    /**
     * Called by both listeners before they apply a result, and on going online.
     */
    final void reset() {
        vacationMode = false;
        message = null;
    }



    public void checkVacationMode(VacationModeCallback callback)
    {
        // Without an endpoint or instance id no request is built; the callback gets the current
        // cached state instead.
        if (endPointUrl == null || appInstanceId == null)
        {
            if (callback != null)
            {
                callback.onStatus(vacationMode, message);
            }
            return;
        }

        String url = UrlBuilder.create(endPointUrl, "1.0.0")
                .appendPaths(new String[]{"vacation-mode"})
                .appInstanceId(appInstanceId)
                .appServiceType(serviceType)
                .queryParams(extraParams)
                .build();
        HeadersJsonRequest req = new HeadersJsonRequest(url, null, extraHeaders,
                new VacationModeResponseListener(this, callback),
                new VacationModeErrorListener(this, callback));
        // The request goes to the "request-queue-provider" object; the flag and message change
        // only when one of the listeners runs.
        requestQueue.onRequestFailed(req);
    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType connectionType) {
    }

    @Override
    public void onParamsChanged(Map<String, Object> params) {
        endPointUrl = (String) params.get("end-point-url");
        extraParams = (String) params.get("end-point-extra-params");
        extraHeaders = (Map<String, String>) params.get("end-point-extra-headers");
        appInstanceId = (String) params.get("app-instance-id");
        requestQueue = (com.selbelix.engine.callbacks.RequestErrorCallback) params.get("request-queue-provider");
        serviceType = (String) params.get("app-service-type");
        // Passing null makes this check update state only, with no caller notified.
        VacationModeManager.getInstance().checkVacationMode(null);
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {
        // Going offline leaves the state as is; going online clears it without starting a new
        // check.
        if (isOnline)
        {
            reset();
        }
    }

    public boolean isVacationMode(){
        return vacationMode;
    }

    public String getMessage()
    {
        return message;
    }
}
