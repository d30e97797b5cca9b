/*
 * Cookie manager that watches responses from exactly the session URL: when they carry a Set-Cookie
 * header, the first value containing the session cookie name is saved to shared persistent
 * storage, where configureCookies reads it back when the manager is rebuilt. All cookies,
 * including that one, are still handed to the standard CookieManager storage afterwards.
 */
package com.selbelix.engine.asset;

import com.selbelix.engine.callbacks.StorageProvider;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cookie manager that saves session to persistent memory
 */
class SessionCookieManager extends CookieManager {

    final AssetLoader loader;
    final String sessionUrl;

    SessionCookieManager(AssetLoader loader, CookieStore store, CookiePolicy cookiePolicy, String sessionUrl) {

        super(store, cookiePolicy);
        this.loader = loader;
        this.sessionUrl = sessionUrl;
    }

    /**
     * The URI must equal sessionUrl as a whole string, query included; any other URL only goes
     * through the default handling.
     */
    @Override
    public void put(URI uri, Map<String, List<String>> stringListMap) throws IOException {

        // Header names are case-insensitive: a server may send "Set-cookie" or "set-cookie"
        String setCookie = null;
        // If several keys differ only in case, the last one found is used.
        for (String name : stringListMap.keySet())
            if ("Set-Cookie".equalsIgnoreCase(name))
                setCookie = name;

        // Hook to session
        if (uri.toString().equals(sessionUrl) && setCookie != null) {

            Iterator<String> cookies = stringListMap.get(setCookie).iterator();

            while (cookies.hasNext()) {

                String cookie = cookies.next();

                // This is a substring test, so any header value that mentions the name anywhere
                // counts; only the first such value is stored.
                if (cookie.contains("wixSession")) {

                    // Persist this cookie
                    loader.persistentStorage.store(cookie, "wixSession", String.class, StorageProvider.StorageScope.Shared);
                    break;
                }
            }
        }

        // Runs in every case, so the in-memory cookie store is updated whether or not the session
        // cookie was persisted.
        super.put(uri, stringListMap);
    }
}
