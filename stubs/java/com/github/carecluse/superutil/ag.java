// Stand-in for carecluse superutil's com.github.carecluse.superutil.ag (library not served), written from
// this app's callers: screen width (a) and height (b) in px.
package com.github.carecluse.superutil;

import android.content.res.Resources;

public final class ag {
    private ag() {
    }

    public static int a() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int b() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
