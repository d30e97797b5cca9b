package com.selbelix.engine.config2;

import com.selbelix.engine.general.NetworkConnectionReceiver;

import java.util.Map;

/**
 * Network and configuration change hooks, implemented both by the registry that fans them out and
 * by the analytics providers.
 */
public interface ConnectionListener {
	/**
	 * Gets executed when the network connection mode has changed.
	 */
	abstract void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type);
	/**
	 * Gets executed when the config params provider has changed.
	 */
	abstract void onParamsChanged(Map<String, Object> newParams);
	/**
	 * Gets executed when switching to online or to offline mode.
	 */
	abstract void onOnlineChanged(boolean online);
}
