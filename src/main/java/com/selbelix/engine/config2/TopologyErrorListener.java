/*
 * Handles a failed topology request by logging it and clearing the owner's fetching flag, so a
 * later connection change or params update can fetch again.
 */
package com.selbelix.engine.config2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TopologyErrorListener implements Response.ErrorListener {

    final TopologyManager owner;

    TopologyErrorListener(TopologyManager owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TopologyManager.TAG, "Error fetching dynamic topology");
        owner.fetching = false;
    }
}
