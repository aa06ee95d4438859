// Stand-in for SmartRefreshLayout's DefaultRefreshHeaderCreator (not served): makes the header of
// every SmartRefreshLayout (set once through SmartRefreshLayout.setDefaultRefreshHeaderCreator).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
