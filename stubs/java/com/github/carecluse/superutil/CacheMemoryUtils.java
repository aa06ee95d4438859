// Stand-in for carecluse superutil's CacheMemoryUtils (library not served), written from this app's callers: an
// in-memory object cache for the process: getInstance() the cache, get(key) (null when absent), put(key, value).
package com.github.carecluse.superutil;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheMemoryUtils {
    private static final CacheMemoryUtils INSTANCE = new CacheMemoryUtils();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private CacheMemoryUtils() {
    }

    public static CacheMemoryUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
