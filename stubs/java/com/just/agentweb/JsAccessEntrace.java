// Stand-in for AgentWeb's com.just.agentweb.JsAccessEntrace (library not served), written from this app's
// callers: calls a page JavaScript function by name with string arguments, optionally taking its result.
package com.just.agentweb;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public final class JsAccessEntrace {
    private final WebView webView;

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(JSONObject.quote(params[i]));
        }
        js.append(')');
        webView.evaluateJavascript(js.toString(), callback);
    }

    public void quickCallJs(String method, String... params) {
        quickCallJs(method, null, params);
    }
}
