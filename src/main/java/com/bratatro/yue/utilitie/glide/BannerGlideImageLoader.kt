package com.bratatro.yue.utilitie.glide

import android.content.Context
import android.widget.ImageView
import com.bratatro.yue.R
import com.bratatro.yue.data.model.HomeBanner
import com.youth.banner.loader.ImageLoader

/**
 * Loads a home banner's image (or any other path's string form) with Glide.
 */
class BannerGlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        val url = if (path is HomeBanner) path.imageUrl else path?.toString()
        GlideHelper.with(context)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_load_failed)
            .into(imageView)
    }
}
