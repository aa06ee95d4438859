// Stand-in for SmartRefreshLayout's RefreshHeader (not served): the view shown above the content
// while pulling down and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The library's RefreshHeader also declares onFinish, getSpinnerStyle and more.
 */
public interface RefreshHeader {
    View getView();
}
