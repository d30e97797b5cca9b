package com.selbelix.engine.callbacks;

import java.util.HashMap;

/** Settings manager interface for cart system. */
public interface CartSettings extends StringLocalizer {

    /** Get settings map. */
    HashMap<String, Object> getSettingsMap();

    /** Get currency map. */
    HashMap<String, Object> getCurrencyMap();

    /** Compare values for ordering. */
    int compareValues(String v1, String v2);

    /** Get the base url. */
    String getBaseUrl();

    /** Check if cache is enabled. */
    boolean isCacheEnabled();

    /** Check if test mode is enabled. */
    boolean isTestMode();

    /** Refresh. */
    void refresh();

    /** Check if debug mode is enabled. */
    boolean isDebug();

}
