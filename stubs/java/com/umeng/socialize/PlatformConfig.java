// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (SDK not served; the service is not rebuilt),
// written from this app's callers: keeps the WeChat app id and secret it is given.
package com.umeng.socialize;

public final class PlatformConfig {
    static String weixinId;
    static String weixinSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
