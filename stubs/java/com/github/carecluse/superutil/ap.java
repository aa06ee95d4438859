// Stand-in for carecluse superutil's com.github.carecluse.superutil.ap (library not served), written from
// this app's callers: formats millis as a date (a, default pattern yyyy-MM-dd HH:mm:ss) and gives their week
// of the year (i).
package com.github.carecluse.superutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ap {
    private ap() {
    }

    public static String a(long millis) {
        return a(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String a(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int i(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
