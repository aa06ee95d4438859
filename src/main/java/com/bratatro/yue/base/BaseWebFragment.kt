/*
 * Embeds an AgentWeb page in a fragment, keeping the toolbar title in step with page titles and
 * routing back presses through the page's JavaScript or the web history. initWebViews builds the
 * web view inside webview_layout, installs a chrome client that records titles and passes
 * JavaScript prompts to JsManager, and tags the user agent. Loaded titles accumulate in a cache
 * that goBack pops after history navigation. Pause, resume and destroy are forwarded to the web
 * view.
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
import com.bratatro.yue.utilitie.time.ReflectUtils
import com.bratatro.yue.utilitie.web.JsManager
import com.github.carecluse.superutil.SuperUtilHelper
import com.just.agentweb.AgentWeb

abstract class BaseWebFragment : BaseFragment() {
    var webView: AgentWeb? = null
    private lateinit var webFrame: FrameLayout
    lateinit var preAgentWeb: AgentWeb.PreAgentWeb
    var refresh: View? = null
    var useWebTitle: Boolean = true
    private val titlesCache = arrayListOf<String>()

    fun initWebViews(view: View) {
        val layout: FrameLayout? = view.findViewById(R.id.webview_layout)
        // Without a webview_layout frame nothing is set up: webView stays null, so the null-safe
        // calls elsewhere do nothing, and preAgentWeb stays uninitialised.
        if (layout != null) {
            preAgentWeb = AgentWeb
                    .with(this)
                    .setAgentWebParent(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator(ContextCompat.getColor(hostActivity, R.color.orange), 1)
                    .setWebChromeClient(object : WebChromeClient() {
                        override fun onReceivedTitle(view: WebView, title: String?) {
                            super.onReceivedTitle(view, title)
                            // A null title, or any title while useWebTitle is false, neither
                            // changes the toolbar nor enters the cache.
                            if (title != null && useWebTitle) {
                                getToolbar()?.run {
                                    findViewById<TextView>(R.id.tv_title)?.text = title
                                }
                                addTitleCache(title)
                            }
                        }

                        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
                            // JsManager's boolean is returned as whether the prompt was handled.
                            return JsManager.parseWebPageEvent(webView!!, message, result)
                        }
                    })
                    .createAgentWeb()
                    .ready()
            // 通过反射取出 PreAgentWeb 内部的 AgentWeb
            webView = ReflectUtils.getFieldValue(preAgentWeb, "mAgentWeb") as AgentWeb?
            webView!!.agentWebSettings.webSettings.let {
                // Appends a hybrid marker to the existing user agent, giving "<existing UA>
                // hybrid-<version name>-android-user".
                it.userAgentString = "${it.userAgentString} hybrid-${SuperUtilHelper.getVersionName(hostActivity)}-android-user"
            }
        }
    }

    private fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    fun goBack() {
        // Pops only while at least two titles remain, so the first title is kept; for example, [A,
        // B, C] becomes [A, B] and the toolbar shows B.
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.lastIndex)
            getToolbar()?.run {
                findViewById<TextView>(R.id.tv_title)?.text = titlesCache.last()
            }
        }
    }

    companion object {
        val USE_WEB_PAGE_BACK = "use_web_back"
    }

    override fun onBackPressedSupport(): Boolean {
        // The JavaScript route needs API 19 or later and USE_WEB_PAGE_BACK set true; it always
        // reports the press as consumed and decides later in the callback.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && arguments?.getBoolean(USE_WEB_PAGE_BACK) == true) {
            // 先交给网页处理返回，由返回值决定后续操作
            webView?.jsAccessEntrace?.quickCallJs("goBack", object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    value.let {
                        // A reply containing webBack means the page handled it, and closePage
                        // closes the fragment; empty or other replies fall through to history
                        // navigation.
                        if (!TextUtils.isEmpty(it)) {
                            if (value!!.contains("webBack")) {
                                return@let
                            } else if (value.contains("closePage")) {
                                finishPage()
                                return@let
                            }
                        }
                        // When back() reports no navigation the page is finished; otherwise the
                        // cached title is popped to match.
                        if (!webView!!.back()) {
                            finishPage()
                        } else {
                            goBack()
                        }
                    }
                }
            })
            true
        } else {
            // Only an explicit false from back() defers to the base fragment; otherwise the press
            // is consumed and the title cache popped.
            if (webView?.back() == false) {
                return super.onBackPressedSupport()
            } else {
                goBack()
                true
            }
        }
    }

    fun refresh() {
        webView?.urlLoader?.reload()
    }

    override fun onPause() {
        webView?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        webView?.let {
            it.webLifeCycle.onDestroy()
            JsManager.unRegistListener(it)
        }
        super.onDestroy()
    }


    /** 在链接后追加时间戳参数 */
    fun timeUrl(url: String): String? {
        // An empty input is returned unchanged. Otherwise the current milliseconds are added: page
        // becomes page?time=…, page?x=1 becomes page?x=1&time=…, and page?x=1& receives no extra
        // ampersand.
        var result = url
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                if (url.endsWith("&")) {
                    result = "${url}time=${System.currentTimeMillis()}"
                } else {
                    result = "$url&time=${System.currentTimeMillis()}"
                }
            } else {
                result = "$url?time=${System.currentTimeMillis()}"
            }
        }
        return result
    }
}
