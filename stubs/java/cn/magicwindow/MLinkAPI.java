// Stand-in for MagicWindow's deep-link router (MLinkAPI; SDK not served, its link service is not rebuilt),
// written from this app's callers. registerWithAnnotation finds, among the app's manifest activities, the
// one marked @MLinkDefaultRouter; router() opens that activity with the link as its data. There is no link
// service, so there is never a deferred link: deferredRouter() does nothing and checkYYB() reports failure.
package cn.magicwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.magicwindow.mlink.YYBCallback;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

public final class MLinkAPI {
    private Class<?> defaultRouter;

    MLinkAPI() {
    }

    public void registerWithAnnotation(Context context) {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityInfo activity : activities == null ? new ActivityInfo[0] : activities) {
            try {
                Class<?> type = Class.forName(activity.name, false, context.getClassLoader());
                if (type.isAnnotationPresent(MLinkDefaultRouter.class)) {
                    defaultRouter = type;
                }
            } catch (ClassNotFoundException e) {
                // a manifest entry without a class is no router
            }
        }
    }

    public void router(Context context, Uri uri) {
        if (defaultRouter == null) {
            return;
        }
        Intent intent = new Intent(context, defaultRouter).setData(uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void deferredRouter() {
    }

    public void checkYYB(Context context, YYBCallback callback) {
        callback.onFailed(context);
    }
}
