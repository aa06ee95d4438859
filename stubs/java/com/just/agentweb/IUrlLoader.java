// Stand-in for AgentWeb's com.just.agentweb.IUrlLoader (library not served), written from this app's
// callers: loads a URL or HTML text into the WebView and reloads it.
package com.just.agentweb;

import android.webkit.WebView;

public final class IUrlLoader {
    private final WebView webView;

    IUrlLoader(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public void reload() {
        webView.reload();
    }
}
