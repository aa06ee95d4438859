/*
 * Starts the Sophix hot-patch manager when the application context is first attached, before the
 * real application class is created; that class is YueApplication, named by the stub's SophixEntry
 * annotation. It reads the installed version name for patch matching and logs patch-load results.
 */
package com.bratatro.yue.base;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "Sophix";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before initSophix so that classes from secondary dex files can
        // load during Sophix setup.
        androidx.multidex.MultiDex.install(this);
        initSophix();
    }

    private void initSophix() {
        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup does not stop setup; the manager is still started with
            // version 0.0.0.
            appVersion = "0.0.0";
            Log.e("Sophix", "get app version failed!", e);
        }
        SophixManager.getInstance().setContext(this).setAppVersion(appVersion).setSecretMetaData("YOUR_SOPHIX_APP_ID", "YOUR_SOPHIX_APP_SECRET", "YOUR_SOPHIX_RSA_SECRET").setEnableDebug(false).setEnableFullLog().setPatchLoadStatusStub(new PatchLoadStatusListener() {
            @Override
            public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                // Only codes 1 and 12 are logged; any other result code is dropped silently.
                if (code == 1) {
                    Log.i("Sophix", "Sophix load patch success!");
                } else if (code == 12) {
                    Log.i("Sophix", "Sophix preload patch success. restart app to make effect.");
                }
            }
        }).initialize();
    }

    @Keep
    @SophixEntry(YueApplication.class)
    static class RealApplicationStub {
        RealApplicationStub() {
        }
    }
}
