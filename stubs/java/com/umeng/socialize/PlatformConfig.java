// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (SDK not served; the service is not rebuilt),
// written from this app's callers: takes the WeChat app id and secret, which nothing here uses.
package com.umeng.socialize;

public final class PlatformConfig {

    private PlatformConfig() {
    }

    /**
     * Ignores both arguments, unlike Umeng's.
     */
    public static void setWeixin(String id, String secret) {
    }
}
