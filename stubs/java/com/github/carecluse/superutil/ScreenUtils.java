// Stand-in for carecluse superutil's ScreenUtils (library not served), written from this app's callers: screen
// width and height in px.
package com.github.carecluse.superutil;

import android.content.res.Resources;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
