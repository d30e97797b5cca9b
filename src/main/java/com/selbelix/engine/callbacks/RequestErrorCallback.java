package com.selbelix.engine.callbacks;

import com.android.volley.Request;

/**
 * Event called when a data request fails.
 */
public interface RequestErrorCallback {

    /** Handle the event for a failed data request. */
    void onRequestFailed(Request<?> error);

}
