package com.selbelix.engine.callbacks;

/** Localization helper interface for cart system. */
public interface StringLocalizer {

    /** Get a localized string. */
    String getLocalized(String path, String defaultValue);

    /** Get a URL string. */
    String getUrl(String path);

    /** Get a token. */
    String getToken(String path);

    /** Get a path. */
    String getPath(String path);

}
