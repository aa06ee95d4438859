// Stand-in for carecluse superutil's com.github.carecluse.superutil.PhoneUtils (library not served), written
// from this app's callers: opens the dialer with the number filled in.
package com.github.carecluse.superutil;

import android.content.Intent;
import android.net.Uri;

public final class PhoneUtils {
    private PhoneUtils() {
    }

    public static void dial(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        SuperUtilHelper.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
