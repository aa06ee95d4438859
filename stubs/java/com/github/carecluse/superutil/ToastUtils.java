// Stand-in for carecluse superutil's ToastUtils (library not served), written from this app's callers: short
// toasts (showShort), shown on the main thread.
package com.github.carecluse.superutil;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        Runnable show = () -> Toast.makeText(SuperUtilHelper.app(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void showShort(int resId) {
        showShort(SuperUtilHelper.app().getText(resId));
    }
}
