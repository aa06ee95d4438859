// Stand-in for carecluse superutil's CleanUtils (library not served), written from this app's callers: wipes the
// app's caches on logout: cleanInternalCache(), cleanExternalCache() and cleanCodeCache().
package com.github.carecluse.superutil;

import java.io.File;

public final class CleanUtils {
    private CleanUtils() {
    }

    public static boolean cleanInternalCache() {
        return clean(SuperUtilHelper.app().getCacheDir());
    }

    public static boolean cleanExternalCache() {
        return clean(SuperUtilHelper.app().getExternalCacheDir());
    }

    public static boolean cleanCodeCache() {
        return clean(SuperUtilHelper.app().getCodeCacheDir());
    }

    private static boolean clean(File dir) {
        boolean ok = true;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                ok &= (!file.isDirectory() || clean(file)) && file.delete();
            }
        }
        return ok;
    }
}
