package com.bratatro.yue.utilitie.glide;

import android.content.res.Resources;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The app's own options on GlideHelper's requests.
 */
@GlideExtension
public final class YueGlideExtension {

    private YueGlideExtension() {
    }

    /** Centre-crops and rounds the corners; the radius is in dp. */
    @GlideOption
    public static BaseRequestOptions<?> radius(BaseRequestOptions<?> options, float radius) {
        int px = Math.round(radius * Resources.getSystem().getDisplayMetrics().density);
        return options.transform(new CenterCrop(), new RoundedCorners(Math.max(px, 1)));
    }

    @GlideOption
    public static BaseRequestOptions<?> placeholderRes(BaseRequestOptions<?> options, @DrawableRes int resId) {
        return options.placeholder(resId);
    }

    @GlideOption
    public static BaseRequestOptions<?> errorRes(BaseRequestOptions<?> options, @DrawableRes int resId) {
        return options.error(resId);
    }
}
