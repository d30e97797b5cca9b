/*
 * Handles a failed vacation-mode request by clearing the manager's state to not-in-vacation with
 * no message and reporting that cleared state to the callback, so a failed check reads as vacation
 * mode off.
 */
package com.selbelix.engine.config2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VacationModeErrorListener implements Response.ErrorListener {
    final VacationModeManager owner;
    final VacationModeManager.VacationModeCallback callback;

    VacationModeErrorListener(VacationModeManager owner, VacationModeManager.VacationModeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        owner.reset();

        if (callback != null) {
            callback.onStatus(owner.vacationMode, owner.message);
        }

    }
}
