// Stand-in for Sophix's com.taobao.sophix.SophixApplication (SDK not served), written from this app's
// callers: the manifest's application. It creates the application that the @SophixEntry on one of its
// nested classes names, attaches that one to the same base context, and runs its onCreate from its own, so
// the named application does the app's start-up. Activities still see this object as their Application.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

public class SophixApplication extends Application {
    private Application entry;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            SophixEntry named = nested.getAnnotation(SophixEntry.class);
            if (named != null) {
                try {
                    entry = named.value().getDeclaredConstructor().newInstance();
                    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(entry, base);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot start " + named.value(), e);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (entry != null) {
            entry.onCreate();
        }
    }
}
