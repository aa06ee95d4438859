/*
 * Helpers for form input: showFieldError highlights an invalid EditText, and the two InputFilter
 * classes validate each edit by building the text the field would hold afterwards. They return ""
 * to reject the edit or source to accept it. Both check that text against the same decimal regex.
 * RangeDecimalFilter also rejects values outside [min, max], while DecimalPlacesFilter instead
 * trims over-long fractions when text is put into an empty field.
 */
package com.bratatro.yue.utilitie.time;

import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.github.carecluse.superutil.KeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormUtils {

    /**
     * The view must be attached to a window because getHandler returns null otherwise; the 200 ms
     * delay posts the keyboard request after focus has moved.
     */
    public static void showFieldError(final EditText editText, String reason) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        // reason is inserted into the HTML unescaped, so any markup in it is interpreted.
        editText.setError(Html.fromHtml("<font color=#808080>" + reason + "</font>"));
        editText.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(editText);
            }
        }, 200);
    }

    public static final class RangeDecimalFilter implements InputFilter {
        private final Pattern pattern;
        private final double min;
        private final double max;

        /**
         * @param decimals 1,2,3,4...
         */
        public RangeDecimalFilter(boolean signed, double min, double max, int decimals) {
            // With signed true and decimals 2 the pattern is ^-?[0-9]*\.?[0-9]{0,2}$, so "12.34"
            // passes, "12.345" fails and the empty string passes; decimals of 0 or less allows any
            // number of fraction digits.
            pattern = Pattern.compile("^" + (signed ? "-?" : "") + "[0-9]*\\.?[0-9]"
                    + (decimals > 0 ? "{0," + decimals + "}$" : "*"));
            this.max = max;
            this.min = min;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // A lone dot is refused at the start of the field or after a non-digit, e.g. typing
            // "." right after "-".
            if (source.equals(".")) {
                if (dstart == 0)
                    return "";
                else if (dest.charAt(dstart - 1) > '9' || dest.charAt(dstart - 1) < '0')
                    return "";
            }
            // Blocks a leading zero in front of existing decimal text, e.g. "0" inserted at
            // position 0 of "5.2".
            if (source.equals("0") && dest.toString().contains(".") && dstart == 0) {
                return "";
            }
            // Rebuilds the prospective text by replacing dest[dstart, dend) with the whole source.
            StringBuilder sb = new StringBuilder(dest);
            sb.delete(dstart, dend);
            sb.insert(dstart, source);
            Matcher matcher = pattern.matcher(sb.toString());
            if (!matcher.matches()) {
                return "";
            }
            // Empty text skips the range test, so the field can always be cleared. Every
            // intermediate value must lie in range: with min 10, a first keystroke "5" is refused
            // because 5 < 10. A lone "-" matches the pattern but parseDouble throws, so it is
            // refused too.
            if (!TextUtils.isEmpty(sb)) {
                try {
                    double v = Double.parseDouble(sb.toString());
                    if (v < min) {
                        return "";
                    } else if (v > max) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }

            return source;
        }
    };

    public static final class DecimalPlacesFilter implements InputFilter {
        private final int decimals;
        private final Pattern pattern;

        /**
         * @param decimals 1,2,3,4...
         */
        public DecimalPlacesFilter(boolean signed, int decimals) {
            pattern = Pattern.compile("^" + (signed ? "-?" : "") + "[0-9]*\\.?[0-9]"
                    + (decimals > 0 ? "{0," + decimals + "}$" : "*"));
            this.decimals = decimals;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            String string = source.toString();
            // Only when the field is empty: a pasted "3.14159" with decimals 2 has 5 fraction
            // digits and is cut to "3.14", which is returned at once without the checks below.
            if (dest.length() == 0 && string.contains(".")) {
                int fractionDigits = string.length() - 1 - string.indexOf(".");
                if (fractionDigits > decimals) {
                    return string.substring(0, string.indexOf(".") + decimals + 1);
                }
            }
            // From here on the rules are the same as in RangeDecimalFilter, without a range test.
            if (source.equals(".")) {
                if (dstart == 0)
                    return "";
                else if (dest.charAt(dstart - 1) > '9' || dest.charAt(dstart - 1) < '0')
                    return "";
            }
            if (source.equals("0") && dest.toString().contains(".") && dstart == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder(dest);
            sb.delete(dstart, dend);
            sb.insert(dstart, source);
            Matcher matcher = pattern.matcher(sb.toString());
            if (!matcher.matches()) {
                return "";
            }
            return source;
        }
    };

}
