package com.selbelix.engine.connection;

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

    public void clearCookies() {

    }

    public void clearCache() {

    }
}
