/*
 * Stores the EULA and privacy-policy URLs from the response's topology object.
 */
package com.selbelix.engine.config2;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class TopologyResponseListener implements Response.Listener<JSONObject> {

    final TopologyManager owner;

    TopologyResponseListener(TopologyManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            owner.eulaUrl = response.getJSONObject("topology").getString("eulaUrl");
            // If this key is missing, eulaUrl has already been updated while privacyPolicyUrl
            // keeps its previous value.
            owner.privacyPolicyUrl = response.getJSONObject("topology").getString("privacyPolicyUrl");

            Log.i(TopologyManager.TAG, "Finished fetching dynamic topology");

        } catch (JSONException e) {
            Log.e(TopologyManager.TAG, "Error parsing dynamic topology");
            e.printStackTrace();
        }

        // Cleared on success and on parse failure alike, which allows the next fetchTopology call.
        owner.fetching = false;
    }
}
