// Stand-in for MagicWindow's cn.magicwindow.MWConfiguration (SDK not served; its service is not rebuilt),
// written from this app's callers: the SDK settings, kept as given.
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    final Context context;
    boolean logEnable;
    int sharePlatform;
    String channel;

    public MWConfiguration(Context context) {
        this.context = context;
    }

    public MWConfiguration setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    public MWConfiguration setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
        return this;
    }

    public MWConfiguration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
