// Stand-in for MagicWindow's cn.magicwindow.MWConfiguration (SDK not served; its service is not rebuilt),
// written from this app's callers: the SDK settings, which nothing here uses, so they are not kept.
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {

    public MWConfiguration(Context context) {
    }

    public MWConfiguration setLogEnable(boolean logEnable) {
        return this;
    }

    public MWConfiguration setSharePlatform(int sharePlatform) {
        return this;
    }

    public MWConfiguration setChannel(String channel) {
        return this;
    }
}
