// Stand-in for youth Banner's com.youth.banner.listener.OnBannerListener (library not served), written from
// this app's callers: told the position of the page that was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
