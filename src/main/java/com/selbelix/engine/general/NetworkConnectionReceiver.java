/*
 * Turns connectivity broadcasts into a three-way connection type and forwards only real changes.
 * The last type seen is kept per receiver instance, so repeated broadcasts with the same result
 * are ignored.
 */
package com.selbelix.engine.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.config2.ListenerRegistry;

/**
 * Connectivity receiver: tells the registered ConnectionListeners and the root activity the new
 * connection type whenever it changes.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    public enum ConnectionType {
        None,
        Wifi,
        Mobile
    }

    /**
     * Starts as null, so the first broadcast always counts as a change and is forwarded.
     */
    private ConnectionType lastType;

    public static boolean isNetworkConnected(Context context) {
        return getConnectionType(context) != ConnectionType.None;
    }

    static ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager, no active network or a network that is not connected all give None.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return ConnectionType.None;
        // Only TYPE_WIFI is Wifi; every other connected type counts as Mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectionType.Wifi : ConnectionType.Mobile;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionType type = getConnectionType(context);
        // Same type as last time: neither the registry nor the root hears about it.
        if (type == lastType)
            return;
        lastType = type;
        ListenerRegistry.getInstance().onConnectionChanged(type);
        BaseRootActivity root = AppDelegate.getInstance().getRootActivity();
        if (root != null)
            root.addNetworkStateListener(type);
    }
}
