// Stand-in for AgentWeb 4.x's com.just.agentweb.AgentWeb (library not served), written from this app's
// callers: builds a WebView inside the given parent (JavaScript on, the given WebChromeClient, a thin line
// in the given colour while a page loads), loads the URL, goes back through the WebView history, pauses,
// resumes and destroys it with its host, and calls page JavaScript. The app reads the private fields
// mActivity (here) and mAgentWeb (PreAgentWeb) by reflection, so those names stay.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public final class AgentWeb {
    private final Activity mActivity;
    private final WebView webView;
    private final JsAccessEntrace jsAccessEntrace;
    private final IUrlLoader urlLoader;
    private final WebLifeCycle webLifeCycle;
    private final IAgentWebSettings agentWebSettings;

    private AgentWeb(AgentBuilder builder) {
        mActivity = builder.activity;
        webView = new WebView(mActivity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (builder.webChromeClient != null) {
            webView.setWebChromeClient(builder.webChromeClient);
        }
        FrameLayout frame = new FrameLayout(mActivity);
        frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final View indicator = new View(mActivity);
        indicator.setBackgroundColor(builder.indicatorColor);
        indicator.setVisibility(View.GONE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, builder.indicatorHeightDp,
                mActivity.getResources().getDisplayMetrics());
        // The line fills the whole width for as long as a page loads. AgentWeb's default indicator
        // is a progress line that grows with the page's load progress.
        frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.max(height, 1), Gravity.TOP));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                indicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                indicator.setVisibility(View.GONE);
            }
        });
        builder.parent.addView(frame, builder.layoutParams);
        jsAccessEntrace = new JsAccessEntrace(webView);
        urlLoader = new IUrlLoader(webView);
        webLifeCycle = new WebLifeCycle(webView);
        agentWebSettings = new IAgentWebSettings(settings);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    public WebCreator getWebCreator() {
        return new WebCreator(webView);
    }

    public IAgentWebSettings getAgentWebSettings() {
        return agentWebSettings;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Goes one page back in the WebView history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return new IndicatorBuilder(this);
        }
    }

    public static final class IndicatorBuilder {
        private final AgentBuilder builder;

        IndicatorBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            builder.indicatorColor = color;
            builder.indicatorHeightDp = heightDp;
            return new CommonBuilder(builder);
        }
    }

    public static final class CommonBuilder {
        private final AgentBuilder builder;

        CommonBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            builder.webChromeClient = webChromeClient;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(builder));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            mAgentWeb.urlLoader.loadUrl(url);
            return mAgentWeb;
        }
    }
}
