// Stand-in for MagicWindow's cn.magicwindow.Session (SDK not served; its service is not rebuilt), written
// from this app's callers: automatic session statistics, which are not gathered, so this does nothing.
package cn.magicwindow;

import android.app.Application;

public final class Session {
    private Session() {
    }

    public static void setAutoSession(Application application) {
    }
}
