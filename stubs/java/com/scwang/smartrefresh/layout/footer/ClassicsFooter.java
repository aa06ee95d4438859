// Stand-in for SmartRefreshLayout's ClassicsFooter (not served): a plain footer, a spinner
// centred in the space the layout opens below its content.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * This stub shows only a spinner, while the library's ClassicsFooter also shows status text.
 */
public class ClassicsFooter extends FrameLayout implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }
}
