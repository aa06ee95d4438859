// Stand-in for carecluse superutil's com.github.carecluse.superutil.al (library not served), written from
// this app's callers: builds a span: a(text) starts it, b(colour) sets its foreground colour, h() gives the
// styled text.
package com.github.carecluse.superutil;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class al {
    private final CharSequence text;
    private Integer color;

    private al(CharSequence text) {
        this.text = text;
    }

    public static al a(CharSequence text) {
        return new al(text);
    }

    public al b(int color) {
        this.color = color;
        return this;
    }

    public CharSequence h() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (color != null) {
            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
