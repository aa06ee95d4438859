// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (SDK not served), written from this app's
// callers: an image to share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
