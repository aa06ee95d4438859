// Stand-in for SmartRefreshLayout's RefreshLayout (not served): the layout as its listeners and
// header/footer creators receive it (they call nothing on it).
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, while the library's RefreshLayout declares finishRefresh and many more.
 */
public interface RefreshLayout {
}
