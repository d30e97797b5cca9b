/*
 * Turns a search response into a list of MallSection objects and hands it to the caller's listener
 * along with the original query.
 */
package com.selbelix.engine.config2;

import android.util.Log;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchResponseListener implements Response.Listener<JSONObject> {
    final MallManager owner;
    final MallManager.MallSearchListener listener;
    final String query;

    SearchResponseListener(MallManager owner, MallManager.MallSearchListener listener, String query) {
        this.owner = owner;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public void onResponse(JSONObject object) {
        // Clears the manager's in-flight search first, so cancelSearch no longer touches a
        // finished request.
        owner.pendingRequest = null;

        List<MallManager.MallSection> result = new ArrayList<>();
        try {
            JSONObject searchResult = object.getJSONObject("searchResults");
            JSONArray sections = searchResult.getJSONArray("sections");

            for (int i=0; i<sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                MallManager.MallSection mallSection = new MallManager.MallSection(section);

                // Sections whose apps parsed to an empty list are dropped from the results.
                if (mallSection.getApps().size() > 0) {
                    result.add(mallSection);
                }
            }
        } catch (JSONException e) {
            // On a parse error the sections collected so far are still delivered; a missing
            // searchResults or sections key yields an empty list.
            Log.e("MallManager", "Problem parsing search result: " + object.toString() + "(" + e.getMessage() + ")");
        }

        // A null listener is allowed; the response is then discarded.
        if (listener != null) {
            listener.onSearchResults(query, result);
        }
    }

}
