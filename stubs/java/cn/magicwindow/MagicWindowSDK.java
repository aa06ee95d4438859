// Stand-in for MagicWindow's cn.magicwindow.MagicWindowSDK (SDK not served; its service is not rebuilt),
// written from this app's callers: initSDK does nothing; nothing is sent anywhere.
package cn.magicwindow;

public final class MagicWindowSDK {
    private MagicWindowSDK() {
    }

    public static void initSDK(MWConfiguration config) {
    }
}
