// Stand-in for carecluse superutil's com.github.carecluse.superutil.PreferenceUtil (library not served),
// written from this app's callers: the app's default SharedPreferences (<package>_preferences, as
// PreferenceManager names them).
package com.github.carecluse.superutil;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    private static SharedPreferences prefs() {
        Context app = SuperUtilHelper.app();
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
