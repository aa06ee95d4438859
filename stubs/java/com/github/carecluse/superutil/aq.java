// Stand-in for carecluse superutil's com.github.carecluse.superutil.aq (library not served), written from
// this app's callers: short toasts (c), shown on the main thread.
package com.github.carecluse.superutil;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class aq {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private aq() {
    }

    public static void c(CharSequence text) {
        Runnable show = () -> Toast.makeText(SuperUtilHelper.app(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void c(int resId) {
        c(SuperUtilHelper.app().getText(resId));
    }
}
