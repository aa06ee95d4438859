// Stand-in for carecluse superutil's com.github.carecluse.superutil.w (library not served), written from this
// app's callers: shows the soft keyboard for a view (a).
package com.github.carecluse.superutil;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class w {
    private w() {
    }

    public static void a(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
