package com.selbelix.engine.callbacks;

/**
 * Key-value store split into two scopes; every operation names the scope it acts on.
 */
public interface StorageProvider {

    enum StorageScope {
        Shared,
        Private
    }

    /** Store the value under the specified key to the given collection. */
    void store(Object value, String key, Class<?> clazz, StorageScope scope);

    /** Load value from the specified key in the specified collection. */
    Object load(String key, Class<?> clazz, StorageScope scope);

    /** Tells whether the collection holds a value for the specified key. */
    boolean contains(String key, StorageScope scope);

    /** Clear the specified key from the collection. */
    void clear(String key, StorageScope scope);

}
