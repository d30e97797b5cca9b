package com.selbelix.engine.connection;

import com.selbelix.engine.asset.AssetLoader;

import java.net.CookieHandler;
import java.net.CookieManager;

public class ConnectionManager {

    private static ConnectionManager instance = null;

    private ConnectionManager() {
    }

    /*
     Singleton instance
    */
    public static synchronized ConnectionManager getInstance() {
        // Created lazily on first call; the method lock keeps concurrent first calls to one
        // instance.
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void clearSession() {

    }

    /** Forgets the cookies of this process's connections (AssetLoader installs their CookieManager). */
    public void clearCookies() {
        if (CookieHandler.getDefault() instanceof CookieManager)
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
    }

    /** Empties the HTTP cache of the app's request queue. */
    public void clearCache() {
        AssetLoader.getInstance().getRequestQueue().getCache().clear();
    }
}
