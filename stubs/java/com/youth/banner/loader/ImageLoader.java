// Stand-in for youth Banner's com.youth.banner.loader.ImageLoader (library not served), written from this
// app's callers: the banner asks it to show one image in each page's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * This stub lacks createImageView, so every page is a plain ImageView.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
