// Stand-in for carecluse superutil's SpanUtils (library not served), written from this app's callers: builds a
// span: with(text) starts it, setForegroundColor(colour) sets its foreground colour, create() gives the styled
// text.
package com.github.carecluse.superutil;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class SpanUtils {
    private final CharSequence text;
    private Integer color;

    private SpanUtils(CharSequence text) {
        this.text = text;
    }

    public static SpanUtils with(CharSequence text) {
        return new SpanUtils(text);
    }

    public SpanUtils setForegroundColor(int color) {
        this.color = color;
        return this;
    }

    public CharSequence create() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (color != null) {
            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
