/*
 * Sets up the app process: it stores itself as a static singleton, finds the current process name,
 * and starts third-party SDKs only in the main process. initSdks runs its steps in a fixed order:
 * the EventBus default bus with the generated index, Bugly crash reporting, the fragment stack,
 * sharing, the Sophix patch query, the ObjectBox store, refresh header and footer defaults, and
 * the MagicWindow SDK. If the process name can't be found or the lookup throws, everything is
 * initialised as a fallback.
 */
package com.bratatro.yue.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.Session;

import com.bratatro.yue.EventBusIndex;
import com.bratatro.yue.data.model.MyObjectBox;
import com.github.carecluse.superutil.NetworkUtils;
import com.github.carecluse.superutil.SuperUtilHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.taobao.sophix.SophixManager;
import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class YueApplication extends Application {
    private static YueApplication instance;
    public long startTime;

    public static YueApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before getCurrentProcessName, which reaches the system service through
        // getInstance(). Otherwise the lookup throws and the catch below runs the full
        // initialisation.
        instance = this;
        try {
            String processName = getCurrentProcessName();
            // A non-empty name means the lookup worked. Other processes of the app get only
            // initCommon, whose body is empty.
            if (!TextUtils.isEmpty(processName)) {
                initCommon();
                // SDKs are only set up in the main process
                if ("com.bratatro.yue".equals(processName)) {
                    initSdks();
                    return;
                }
                return;
            }
            // A null or empty name, for example when no running process matches this pid, falls
            // back to setting up everything.
            initAllComponents();
        } catch (Exception e) {
            initAllComponents();
        }
    }

    private void initAllComponents() {
        initCommon();
        initSdks();
    }

    private void initCommon() {
    }

    private void initSdks() {
        SuperUtilHelper.init(this);
        // installDefaultEventBus has to run before any EventBus.getDefault() call, because it
        // fails once a default bus exists. With throwSubscriberException(false), an exception in a
        // handler is not rethrown to the poster.
        org.greenrobot.eventbus.EventBus.builder().addIndex(new EventBusIndex()).throwSubscriberException(false).installDefaultEventBus();
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
        initFragmentation();
        initShare();
        // Asks Sophix, which SophixStubApplication initialised earlier, to check for a newer patch
        // and load it.
        SophixManager.getInstance().queryAndLoadNewPatch();
        initObjectBox();
        initSmartRefresh();
        initMagicWindow();
    }

    private void initMagicWindow() {
        MWConfiguration config = new MWConfiguration(this);
        config.setLogEnable(true).setSharePlatform(0).setChannel("APP");
        MagicWindowSDK.initSDK(config);
        Session.setAutoSession(this);
    }

    private void initShare() {
        // UMConfigure.init always runs. Share and Weixin setup are skipped when NetworkUtils.isConnected()
        // returns false, and any exception is only logged.
        UMConfigure.init(this, 1, null);
        try {
            if (!NetworkUtils.isConnected()) {
                return;
            }
            UMShareAPI.get(this);
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        } catch (Exception e) {
            Log.e("Share initShare: ", e.toString());
        }
    }

    private void initSmartRefresh() {
        // Every SmartRefreshLayout without its own header or footer gets a classic header and
        // footer from these creators.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator() {
            @Override
            @NonNull
            public com.scwang.smartrefresh.layout.api.RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    private void initFragmentation() {
        me.yokeyword.fragmentation.Fragmentation.builder().stackViewMode(2).debug(false).install();
    }

    private void initObjectBox() {
        MyObjectBox.builder().androidContext(this).buildDefault();
    }

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getInstance().getSystemService("activity");
        // Compares each running process's pid with this one. A null list from
        // getRunningAppProcesses throws here, and the catch in onCreate handles it.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
