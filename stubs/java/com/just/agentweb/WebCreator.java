// Stand-in for AgentWeb's com.just.agentweb.WebCreator (library not served), written from this app's
// callers: hands out the WebView that AgentWeb built (SuggestFgt watches its page loads).
package com.just.agentweb;

import android.webkit.WebView;

public final class WebCreator {
    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
