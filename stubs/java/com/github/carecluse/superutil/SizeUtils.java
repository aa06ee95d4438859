// Stand-in for carecluse superutil's com.github.carecluse.superutil.SizeUtils (library not served), written
// from this app's callers: dp to px with the screen's density.
package com.github.carecluse.superutil;

import android.content.res.Resources;

public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
