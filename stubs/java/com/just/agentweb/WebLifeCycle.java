// Stand-in for AgentWeb's com.just.agentweb.WebLifeCycle (library not served), written from this app's
// callers: pauses, resumes and destroys the WebView along with its host.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebLifeCycle {
    private final WebView webView;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    /**
     * Only this WebView is paused here. AgentWeb's own lifecycle also calls pauseTimers() on pause
     * and resumeTimers() on resume, which pause and resume JavaScript timers for every WebView in
     * the process.
     */
    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
