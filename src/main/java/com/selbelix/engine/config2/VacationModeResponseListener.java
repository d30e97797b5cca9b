/*
 * Applies a vacation-mode response to the manager: clears the state, sets it from the JSON, then
 * reports it to the callback.
 */
package com.selbelix.engine.config2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

class VacationModeResponseListener implements Response.Listener<JSONObject> {

    final VacationModeManager owner;
    final VacationModeManager.VacationModeCallback callback;

    VacationModeResponseListener(VacationModeManager owner, VacationModeManager.VacationModeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Cleared first so a response without "vacationMode", or with it false, leaves the flag
        // false and the message null.
        owner.reset();

        try {
            if (response.has("vacationMode") && response.getBoolean("vacationMode")) {
                owner.vacationMode = true;
                // Read only when the flag is true; e.g. {"vacationMode":true} alone gives true
                // with a null message.
                if(response.has("message")) {
                    owner.message = response.getString("message");
                }
            }
        } catch(JSONException ex) {
            // On a parse error whatever was set before it stays, and the callback below still
            // runs.
            Log.e("CartManager", "Error parsing vacationMode: " + ex);
        }

        if (callback != null) {
            callback.onStatus(owner.vacationMode, owner.message);
        }

    }
}
