// Stand-in for Sophix's com.taobao.sophix.SophixManager (SDK not served; hot patching is not rebuilt),
// written from this app's callers: keeps the app version and the listener; initialize() loads nothing,
// and queryAndLoadNewPatch() finds no patch and says so to the patch-load listener.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public final class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();
    private static final int NO_PATCH = 0;
    private String appVersion;
    private PatchLoadStatusListener listener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String appId, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This stub loads nothing, while the real SDK's initialize loads a patch it has already
     * downloaded.
     */
    public void initialize() {
    }

    /**
     * This stub reports no patch at once and makes none of the server query that the real SDK
     * makes.
     */
    public void queryAndLoadNewPatch() {
        if (listener != null) {
            listener.onLoad(0, NO_PATCH, "no new patch for " + appVersion, 0);
        }
    }
}
