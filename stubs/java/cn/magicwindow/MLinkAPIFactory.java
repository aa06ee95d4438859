// Stand-in for MagicWindow's cn.magicwindow.MLinkAPIFactory (SDK not served), written from this app's
// callers: hands out the one deep-link router.
package cn.magicwindow;

import android.content.Context;

public final class MLinkAPIFactory {
    private static final MLinkAPI API = new MLinkAPI();

    private MLinkAPIFactory() {
    }

    public static MLinkAPI createAPI(Context context) {
        return API;
    }
}
