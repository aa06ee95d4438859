// Stand-in for carecluse superutil's com.github.carecluse.superutil.f (library not served), written from this
// app's callers: an in-memory object cache for the process: a() the cache, a(key) get (null when absent),
// a(key, value) put.
package com.github.carecluse.superutil;

import java.util.concurrent.ConcurrentHashMap;

public final class f {
    private static final f INSTANCE = new f();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private f() {
    }

    public static f a() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return (T) values.get(key);
    }

    public void a(String key, Object value) {
        values.put(key, value);
    }
}
