// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (SDK not served; the service is not rebuilt), written
// from this app's callers: init does nothing, as no statistics are gathered or sent.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private UMConfigure() {
    }

    /**
     * Does nothing in this stub, while Umeng's init starts its SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
