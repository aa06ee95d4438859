package com.bratatro.yue.base

import android.util.Base64
import android.widget.TextView

import com.bratatro.yue.R

/**
 * 通用web容器
 */
open class SimpleTitleWebActivity : BaseWebActivity() {
    companion object {
        const val EXTRAS_TITLE = "title"
        const val EXTRAS_URL = "url"
        const val EXTRAS_CONTENT = "content"
    }

    override fun initView() {
        setContentView(R.layout.act_simple_web)

    }

    override fun initAction() {
        initToolbar(getString(R.string.app_name))
        // preAgentWeb and webView are only usable after this call.
        initWebViews()

        val title = intent.getStringExtra(EXTRAS_TITLE)
        // An explicit title stays fixed, because useWebTitle=false stops page titles from
        // replacing or caching it.
        if (title?.isNotEmpty() == true) {
            useWebTitle = false
            val tb = getToolbar()
            if (null != tb) {
                tb.findViewById<TextView>(R.id.tv_title)?.text = title
            }
        }

        val url = intent.getStringExtra(EXTRAS_URL)
        val content = intent.getStringExtra(EXTRAS_CONTENT)
        // Non-blank content takes priority and is rendered as UTF-8 HTML, sent base64-encoded so
        // that a '#' or '%' in it stays text. Otherwise the url is loaded.
        if (content?.isNotBlank() == true) {
            webView?.urlLoader?.loadData(Base64.encodeToString(content.toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
        } else {
            webView = preAgentWeb.go(url)
        }
    }
}
