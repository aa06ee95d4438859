// Stand-in for carecluse superutil's com.github.carecluse.superutil.g (library not served), written from this
// app's callers: wipes the app's caches on logout: a() the internal cache dir, b() the external cache dir,
// e() the code cache dir.
package com.github.carecluse.superutil;

import java.io.File;

public final class g {
    private g() {
    }

    public static boolean a() {
        return clean(SuperUtilHelper.app().getCacheDir());
    }

    public static boolean b() {
        return clean(SuperUtilHelper.app().getExternalCacheDir());
    }

    public static boolean e() {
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
