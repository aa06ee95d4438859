/*
 * Hosts an AgentWeb view inside the layout's webview_layout frame for subclasses. Subclasses must
 * call initWebViews before the lifecycle overrides or back handling run, since those dereference
 * webView. Titles reported by the chrome client update the toolbar and are pushed onto a title
 * stack, and back navigation pops that stack so the toolbar shows the previous page's title. JS
 * prompts are handed to JsManager, and back presses can be routed first to the page's own goBack
 * script.
 */
package com.bratatro.yue.base

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bratatro.yue.R
import com.github.carecluse.superutil.SuperUtilHelper
import com.just.agentweb.AgentWeb
import com.bratatro.yue.utilitie.time.ReflectUtils
import com.bratatro.yue.utilitie.web.JsManager

/**
 * 通用web容器
 */
open class BaseWebActivity : BaseActivity() {
    lateinit var preAgentWeb: AgentWeb.PreAgentWeb
    var webView: AgentWeb? = null
    var refresh: View? = null
    private lateinit var webFrame: FrameLayout
    var useWebTitle = true
    /**
     * Titles in the order received; goBack pops from the end but always keeps at least one entry.
     */
    private val titlesCache = ArrayList<String>()

    //下级界面点击返回调用上级webview的back方法
    companion object {
        // Intent extra key; when true and on KitKat or later, back presses call the page's JS
        // goBack first.
        val USE_WEB_PAGE_BACK = "use_web_back"
    }

    fun initWebViews() {
        initToolbar("\u6613\u4e4e")
        webFrame = findViewById(R.id.webview_layout)

        preAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(webFrame, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.orange), 1) // 进度条
            .setWebChromeClient(object : WebChromeClient() {
                override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String,
                                        result: JsPromptResult): Boolean {
                    // Prompt messages carry calls from page script to native code; JsManager's
                    // return value decides whether the prompt counts as handled.
                    return JsManager.parseWebPageEvent(webView!!, message, result)
                }

                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    // When useWebTitle is false, e.g. because a fixed title was supplied, neither
                    // the toolbar nor the cache changes.
                    if (title != null && useWebTitle) {
                        val toolbar = getToolbar()
                        if (null != toolbar) {
                            toolbar.findViewById<TextView>(R.id.tv_title)?.text = title
                        }
                        addTitleCache(title)
                    }
                }

            })
            .createAgentWeb()
            .ready()

        // 通过反射取出PreAgentWeb内部持有的AgentWeb
        webView = ReflectUtils.getFieldValue(preAgentWeb, "mAgentWeb") as AgentWeb?

        val webSettings = webView!!.agentWebSettings.webSettings
        // Appends a hybrid marker with the app version to the existing agent, e.g. "<default>
        // hybrid-1.2.0-android-user", so pages can detect this container.
        val userAgent = webSettings.userAgentString
        webSettings.setUserAgentString("$userAgent hybrid-${SuperUtilHelper.getVersionName(this@BaseWebActivity)}-android-user")
    }

    private fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    fun goBack() {
        // With one title or none cached, nothing is popped and the toolbar keeps its current
        // title.
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.lastIndex)
            val toolbar = getToolbar()
            if (null != toolbar) {
                toolbar.findViewById<TextView>(R.id.tv_title)?.text = titlesCache.last()
            }
        }
    }

    override fun onBackPressedSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && intent.getBooleanExtra(USE_WEB_PAGE_BACK, false)) {
            // The script's return value decides the outcome. A value containing webBack means the
            // page handled it, and closePage finishes the activity. Anything else, including null
            // or empty, falls through to web history back.
            webView!!.jsAccessEntrace.quickCallJs("goBack", object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    handleResult(value)
                }

                fun handleResult(s: String?) {
                    if (!TextUtils.isEmpty(s)) {
                        if (s!!.contains("webBack")) {
                            return
                        } else if (s.contains("closePage")) {
                            finish()
                            return
                        }
                    }
                    // When back() reports false, the activity finishes; otherwise the title stack
                    // is popped to match the page now shown.
                    if (!webView!!.back()) {
                        finish()
                    } else {
                        goBack()
                    }
                }
            })
        } else {
            // Without the extra, the default back behaviour runs only once the web view reports no
            // history.
            if (!webView!!.back()) {
                super.onBackPressedSupport()
            } else {
                goBack()
            }
        }
    }

    fun refresh() {
        webView!!.urlLoader.reload() // 刷新
    }

    override fun onPause() {
        webView!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        webView!!.webLifeCycle.onDestroy()
        // Drops this web view's JsManager registration as part of teardown.
        JsManager.unRegistListener(webView!!)
        super.onDestroy()
    }

    /**
     * Appends a time query parameter. "a" becomes "a?time=<millis>", "a?x=1" becomes
     * "a?x=1&time=<millis>", "a?x=1&" gets "time=<millis>" directly, and an empty url comes back
     * unchanged.
     */
    fun timeUrl(url: String): String? {
        var url = url
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                if (url.endsWith("&")) {
                    url += "time=" + System.currentTimeMillis()
                } else {
                    url += "&time=" + System.currentTimeMillis()
                }
            } else {
                url += "?time=" + System.currentTimeMillis()
            }
        }
        return url
    }
}
