// Stand-in for carecluse superutil's CacheDiskUtils (library not served), written from this app's callers: a disk
// cache of values as text, one file per key under the cache dir: getInstance() the cache, put(key, value),
// getString(key) a text (null when absent), getLong(key, default) a number; a read never sees a put half done.
package com.github.carecluse.superutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class CacheDiskUtils {
    private static final CacheDiskUtils INSTANCE = new CacheDiskUtils();

    private CacheDiskUtils() {
    }

    public static CacheDiskUtils getInstance() {
        return INSTANCE;
    }

    private File file(String key) {
        File dir = new File(SuperUtilHelper.app().getCacheDir(), "cacheUtils");
        dir.mkdirs();
        return new File(dir, EncryptUtils.encryptMD5ToString(key));
    }

    public synchronized void put(String key, Object value) {
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public synchronized String getString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return null;
        }
    }

    public long getLong(String key, long defaultValue) {
        String value = getString(key);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
