// Stand-in for carecluse superutil's com.github.carecluse.superutil.SuperUtilHelper (library not served),
// written from this app's callers: the entry point: init keeps the Application the other utils work with; the
// app's own version name and code.
package com.github.carecluse.superutil;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SuperUtilHelper {
    private static Application app;

    private SuperUtilHelper() {
    }

    public static void init(Application application) {
        app = application;
    }

    static Application app() {
        return app;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
