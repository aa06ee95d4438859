package com.bratatro.yue.utilitie.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's compiler generate the app's API as GlideHelper (with GlideRequests, GlideRequest and
 * GlideOptions), carrying the options of {@link YueGlideExtension}.
 */
@GlideModule(glideName = "GlideHelper")
public final class YueGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
