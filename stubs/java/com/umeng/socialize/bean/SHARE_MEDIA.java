// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (SDK not served), written from this app's
// callers: the platforms it names, and MORE, Android's own share sheet (which this stand-in shares through).
package com.umeng.socialize.bean;

/**
 * Umeng's enum also lists QQ, SINA and many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    MORE
}
