/*
 * Singleton that fans connection, online and params changes out to every registered listener in
 * registration order. Each registration pairs a listener with the ParamsSource it reads from.
 * Connection and online changes pass through unchanged.
 */
package com.selbelix.engine.config2;

import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.providers.ParamsSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListenerRegistry implements ConnectionListener {
	private static ListenerRegistry _instance;
	public static synchronized ListenerRegistry getInstance() {
		if (_instance == null) {
			_instance = new ListenerRegistry();
		}
		return _instance;
	}
	
	private ListenerRegistry() {
		
	}
	
	private List<Registration> listeners = new ArrayList<Registration>();
	/**
	 * There is no duplicate check, so a listener added twice is notified twice. A null listener
	 * throws NullPointerException at the next notification.
	 */
	public void addListener(ConnectionListener listener, ParamsSource source) {
		this.listeners.add(new Registration(listener, source));
	}

	@Override
	public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type) {
		if (listeners != null) {
			for (Registration reg: listeners) {
				reg.getListener().onConnectionChanged(type);
			}
		}		
	}

	@Override
	public void onParamsChanged(Map<String, Object> newParams) {
		if (listeners != null) {
			for (Registration reg: listeners) {
				// Each listener gets getParams() from its own source; the map passed in is not
				// forwarded.
				reg.getListener().onParamsChanged(reg.getConfig().getParams());
			}
		}
	}

	@Override
	public void onOnlineChanged(boolean online) {
		if (listeners != null) {
			for (Registration reg: listeners) {
				reg.getListener().onOnlineChanged(online);
			}
		}
	}

	
	private static class Registration {
		private ConnectionListener listener;
		private ParamsSource config;
		public Registration(ConnectionListener listener, ParamsSource config) {
			this.listener = listener;
			this.config = config;
		}
		public ConnectionListener getListener() {
			return this.listener;
		}
		public ParamsSource getConfig() {
			return this.config;
		}
		
	}
}
