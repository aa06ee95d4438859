// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (SDK not served), written from this app's
// callers: an image to share, by URL (the share sheet sends text only, so it is not kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Drops the URL, unlike Umeng's UMImage.
     */
    public UMImage(Context context, String url) {
    }
}
