// Stand-in for carecluse superutil's com.github.carecluse.superutil.NetworkUtils (library not served),
// written from this app's callers: whether a network is connected (b()).
package com.github.carecluse.superutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean b() {
        ConnectivityManager manager =
                (ConnectivityManager) SuperUtilHelper.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
