// Stand-in for carecluse superutil's NetworkUtils (library not served), written from this app's callers: whether a
// network is connected (isConnected()).
package com.github.carecluse.superutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) SuperUtilHelper.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
