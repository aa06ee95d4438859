// Stand-in for AgentWeb's com.just.agentweb.IAgentWebSettings (library not served), written from this app's
// callers: hands out the WebView's WebSettings (the app appends to the user agent).
package com.just.agentweb;

import android.webkit.WebSettings;

public final class IAgentWebSettings {
    private final WebSettings webSettings;

    IAgentWebSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }
}
