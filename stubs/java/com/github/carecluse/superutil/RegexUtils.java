// Stand-in for carecluse superutil's RegexUtils (library not served), written from this app's callers: checks a
// mainland mobile number (11 digits, 1 then 3-9).
package com.github.carecluse.superutil;

import java.util.regex.Pattern;

public final class RegexUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtils() {
    }

    public static boolean isMobile(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }
}
