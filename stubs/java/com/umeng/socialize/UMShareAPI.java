// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (SDK not served; the service is not rebuilt),
// written from this app's callers: the share service's handle; sharing itself goes through ShareAction.
package com.umeng.socialize;

import android.content.Context;

/**
 * Has no methods in this stub, while Umeng's UMShareAPI handles onActivityResult and more.
 */
public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }
}
