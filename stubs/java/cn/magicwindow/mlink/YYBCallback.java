// Stand-in for MagicWindow's cn.magicwindow.mlink.YYBCallback (SDK not served), written from this app's
// callers: told whether an app-store (YYB) deferred link was found and opened.
package cn.magicwindow.mlink;

import android.content.Context;

public abstract class YYBCallback {
    public abstract void onSuccess();

    public abstract void onFailed(Context context);
}
