/*
 * Reads version strings from the settings map of a CartSettings. getEngineVersion reads the
 * top-level "engineVersion" entry, while getApiVersion looks a key up inside the nested
 * "engineApiVersions" map; each named getter below calls getApiVersion with one fixed key. A
 * missing value comes back as an empty string rather than null, so callers can test with length()
 * alone.
 */
package com.selbelix.engine.config;

import com.selbelix.engine.callbacks.CartSettings;
import com.selbelix.engine.helpers.ValueParser;

public class ApiVersions {

	public static String getEngineVersion(CartSettings configStore) {
		// The cast means a non-String value under "engineVersion" throws ClassCastException
		// instead of falling back to the empty string.
		String result = (String)configStore.getSettingsMap().get("engineVersion");
		if(result == null)
			result = "";
		return result;
	}

	public static String getApiVersion(CartSettings configStore, String key) {
		// Two levels are read: "engineApiVersions" is turned into a map, then the module key is
		// read from it, e.g. key "ecommerce" with {"ecommerce":"v2"} returns "v2", and an absent
		// key returns "".
		String result = (String)ValueParser.toMap(configStore.getSettingsMap().get("engineApiVersions")).get(key);
		if(result == null)
			result = "";
		return result;
	}

	public static String getSelbelixAnalyticsVersion(CartSettings configStore) {
		return getApiVersion(configStore, "selbelixAnalytics");
	}

	public static String getWixAnalyticsVersion(CartSettings configStore) {
		return getApiVersion(configStore, "wixAnalytics");
	}

	public static String getEcommerceVersion(CartSettings configStore) {
		return getApiVersion(configStore, "ecommerce");
	}

	public static String getConfigurationsVersion(CartSettings configStore) {
		return getApiVersion(configStore, "configurations");
	}

	public static String getVisualizerConfigurationsVersion(CartSettings configStore) {
		return getApiVersion(configStore, "visualizerConfigurations");
	}

	public static String getWixLoginVersion(CartSettings configStore) {
		return getApiVersion(configStore, "wixLogin");
	}

	public static String getNotificationsVersion(CartSettings configStore) {
		return getApiVersion(configStore, "notifications");
	}

	public static String getContactVersion(CartSettings configStore) {
		return getApiVersion(configStore, "contact");
	}

	public static String getMallVersion(CartSettings configStore) {
		return getApiVersion(configStore, "mall");
	}

	public static String getSettingsVersion(CartSettings configStore) {
		return getApiVersion(configStore, "settings");
	}

	public static String getDynamicTopologyVersion(CartSettings configStore) {
		return getApiVersion(configStore, "dynamicTopology");
	}

	public static String getFingerprintVersion(CartSettings configStore) {
		return getApiVersion(configStore, "fingerprint");
	}


}
