// Stand-in for SmartRefreshLayout's RefreshFooter (not served): the view shown below the content
// while pulling up and loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The library's RefreshFooter also declares onFinish, getSpinnerStyle and more.
 */
public interface RefreshFooter {
    View getView();
}
