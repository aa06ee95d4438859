/*
 * Hosts a web page in a fragment and answers that page's JavaScript requests. The factories put
 * url, title, activityId and isSuggest into the arguments. initView builds the web view, registers
 * the JS listeners and shows loading, then initAction reads those arguments to set up the toolbar
 * and load either inline HTML or the url. onWebPageEvent replies to location requests with cached
 * coordinates, the city id and activityId, and opens a store screen on goShop. A CityChangeEvent
 * on the main thread triggers refresh.
 */
package com.bratatro.yue.module.suggest

import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.os.bundleOf
import com.alibaba.fastjson.JSONObject
import com.baidu.location.BDLocation
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseWebFragment
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.data.model.WebLocation
import com.bratatro.yue.eventbus.CityChangeEvent
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.utilitie.Constants
import com.bratatro.yue.utilitie.web.GetUserInfoJsListener
import com.bratatro.yue.utilitie.web.JsManager
import com.bratatro.yue.utilitie.web.LeJavaScriptListener
import com.bratatro.yue.utilitie.web.WebPageEvent
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.JsonUtils
import com.just.agentweb.AgentWeb
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SuggestFgt: BaseWebFragment(), LeJavaScriptListener {

    companion object {

        /**
         * The default activityId is 17; isSuggest marks the screen whose toolbar loses its
         * navigation icon in initAction.
         */
        @JvmStatic
        fun newInstance(activityId: Long = 17): SuggestFgt {
            return SuggestFgt().apply {
                arguments = bundleOf(
                    "activityId" to activityId,
                    "url" to Constants.SUGGEST_URL,
                    "title" to "推荐",
                    "isSuggest" to true
                )
            }
        }

        /**
         * Only url is set, so no title is written to the toolbar, the navigation icon stays, and
         * activityId reads as 0 from the bundle.
         */
        @JvmStatic
        fun newSimpleInstance(url: String): SuggestFgt {
            return SuggestFgt().apply {
                arguments = bundleOf(
                    "url" to url
                )
            }
        }

        /**
         * The event types onWebPageEvent matches; any other type is ignored.
         */
        private const val LOCATION_TYPE = "getLocation"
        private const val GO_SHOP_TYPE = "goShop"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.act_simple_web, container, false)
    }

    /**
     * initWebViews must run first because the webView!! calls below need it; both JS listeners are
     * registered before initAction starts loading the page.
     */
    override fun initView(view: View) {
        initWebViews(view)
        JsManager.setJsReuseListener(
            webView!!,
            GetUserInfoJsListener.SELF_LISTENER_TYPE,
            null
        )
        JsManager.setJsListener(webView!!, this)
        initAction()
        showLoading()
    }

    override fun initAction() {
        setNavTitle("")
        val name = arguments?.getString("title")
        // A non-empty title turns off useWebTitle and is written into the toolbar's tv_title.
        if (!TextUtils.isEmpty(name)) {
            useWebTitle = false
            val toolbar = getToolbar()
            if (toolbar != null) {
                val tvTitle = toolbar.findViewById<TextView>(R.id.tv_title)
                tvTitle?.text = name
            }
        }
        val url = arguments?.getString("url")
        if (arguments?.getBoolean("isSuggest") == true) {
            val toolbar = getToolbar()
            if (toolbar != null) {
                toolbar.navigationIcon = null
            }
        }

        // Inline "content" HTML wins over url, sent base64-encoded so that a '#' or '%' in it stays
        // text; a blank or missing string falls back to loading the url.
        val html = arguments?.getString("content")
        if(!html.isNullOrBlank()){
            webView?.urlLoader?.loadData(Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
        }else {
            webView = preAgentWeb.go(url)
        }
        // The loading shown in initView closes once the page has loaded.
        webView?.webCreator?.webView?.let { web ->
            val client = web.webViewClient
            // The previous client is kept so its onPageFinished still runs before the loading is
            // hidden.
            web.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    client.onPageFinished(view, url)
                    hideLoading()
                }
            }
        }
    }

    override fun onWebPageEvent(
        webView: AgentWeb,
        type: String,
        event: WebPageEvent
    ): String {
        when (type){
            LOCATION_TYPE -> {
                val location = WebLocation()
                // Coordinates come from the memory cache; with nothing cached, latitude and
                // longitude keep WebLocation's defaults.
                val newLocation = CacheMemoryUtils.getInstance().get("location") as BDLocation?
                if (newLocation != null){
                    location.latitude = newLocation.latitude
                    location.longitude = newLocation.longitude
                }
                val serviceCity = CacheMemoryUtils.getInstance().get("current_city") as ServiceCity?
                location.cityId = serviceCity?.cityId ?: 0
                // Bundle.getLong returns 0 for a missing key, so the 17 fallback applies only when
                // arguments is null; a newSimpleInstance fragment sends 0.
                location.activityId = arguments?.getLong("activityId") ?: 17
                // The location goes back as JSON through the callback name the page sent.
                webView.jsAccessEntrace.quickCallJs(event.callback, JsonUtils.toJSONString(location))
            }
            GO_SHOP_TYPE -> {
                // A null parse result or a missing storeId opens nothing; data {"storeId":5} opens
                // StoreHomeFgt for store 5.
                val json = JSONObject.parseObject(event.data ?: "")
                json?.getLong("storeId")?.let {
                    startFragment(StoreHomeFgt.newInstance(it))
                }
            }
        }
        // Every type, handled or not, returns an empty string.
        return ""
    }


    /**
     * Reloads the page on a city change; the location reply carries the cached city id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityChange(event: CityChangeEvent){
        refresh()
    }

}
