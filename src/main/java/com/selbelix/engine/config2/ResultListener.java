/*
 * Callbacks for an event's outcome, sent or failed with a cause, each given the event's
 * parameters.
 */
package com.selbelix.engine.config2;

import java.util.HashMap;

public interface ResultListener {
	public void onEventSent(HashMap<String, Object> parameters);
	public void onEventFailed(Throwable failReason, HashMap<String, Object> parameters);
}
