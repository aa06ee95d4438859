/*
 * Robolectric tests of the app's WebView pages and the prompt-based JS bridge. The tests hand JSON
 * messages straight to the WebView's chrome client as prompt() calls. They read the answer from
 * the prompt result and from the last script the app evaluated, which calls a named function with
 * one JSON string argument. SimpleTitleWebActivity is opened with intent extras to check its
 * title, URL or HTML loading, and back handling. A store and a page are also followed through the
 * share chooser. The sign-in state is set before the suggest tab opens.
 */
package com.bratatro.yue

import android.app.ProgressDialog
import android.content.Intent
import android.util.Base64
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.base.BaseWebActivity
import com.bratatro.yue.base.SimpleTitleWebActivity
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.suggest.GetLocationJsListener
import com.bratatro.yue.module.suggest.SuggestFgt
import com.bratatro.yue.utilitie.Constants
import com.bratatro.yue.utilitie.web.WebPageEvent
import com.github.carecluse.superutil.CacheMemoryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The recommend tab and the pages' JS bridge, sharing, and the simple web page. */
class WebTest : AppTest() {

    private fun startSuggestTab(): Pair<MainActivity, WebView> {
        val main = mainInHangzhou()
        // The current city must be in the memory cache before the suggest tab is opened.
        waitFor("city") { CacheMemoryUtils.getInstance().get<Any>(Constants.CACHE_CURRENT_CITY) != null }
        main.findViewById<RadioGroup>(R.id.rg_home_tab).check(R.id.rb_suggest)
        waitFor("suggest tab") { find<SuggestFgt>(main)?.isVisible == true }
        // Returns the raw WebView inside the fragment's web agent, whose shadow records loads,
        // history and evaluated script.
        return main to find<SuggestFgt>(main)!!.webView!!.webCreator.webView
    }

    /** The page calls prompt(message): the app's answer, or null when the app left it to the WebView. */
    private fun prompt(web: WebView, message: String): String? {
        // The receiver ignores confirm and cancel; only the string the app confirms with is read
        // back.
        val result = JsPromptResult(JsResult.ResultReceiver { })
        val handled = shadowOf(web).webChromeClient.onJsPrompt(web, web.url ?: "", message, "", result)
        return if (handled) result.stringResult else null
    }

    /** What the app last called back in the page: the function's name and its one argument. */
    private fun lastCall(web: WebView): Pair<String, String> {
        val js = shadowOf(web).lastEvaluatedJavascript
        // Splits a call such as onUser("...") at the first parenthesis and drops the closing one.
        // The argument is a JSON string literal, so parsing it unescapes the JSON the app passed,
        // and any other argument type fails the cast.
        return js.substringBefore('(') to JSON.parse(js.substringAfter('(').dropLast(1)) as String
    }

    private fun sharedText(intent: Intent): String {
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        // A share goes through a chooser, so the text sits in the wrapped intent.
        return intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun recommendTabLoadsThePageAndAnswersItsBridge() {
        val user = signedIn()
        val (main, web) = startSuggestTab()
        assertEquals(Constants.SUGGEST_URL, shadowOf(web).lastLoadedUrl)
        // Only the ending of the user agent is checked, because the WebView's own agent comes
        // before the app's suffix.
        assertTrue(web.settings.userAgentString.endsWith(" hybrid-1.2.1-android-user"))
        assertEquals("推荐", find<SuggestFgt>(main)!!.requireView().findViewById<TextView>(R.id.tv_title).text)
        // the activity's one loading dialog, which the home tab's loads may already have hidden again
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().last()
        // The dialog is shown again if it was already hidden, so the next assertion shows that
        // onPageFinished closes it.
        if (!loading.isShowing) loading.show()
        shadowOf(web).webViewClient.onPageFinished(web, Constants.SUGGEST_URL)
        assertFalse(loading.isShowing)

        // A handled call answers the prompt with an empty string and delivers its data by calling
        // the function named in callbackId.
        assertEquals("", prompt(web, """{"type":"getUserInfo","callbackId":"onUser"}"""))
        val (fn, json) = lastCall(web)
        assertEquals("onUser", fn)
        assertEquals(user.userId, JSON.parseObject(json).getLongValue("guid"))
        assertEquals(user.token, JSON.parseObject(json).getString("token"))

        // Here the function is named under the key callback, which the app also accepts.
        prompt(web, """{"type":"getLocation","callback":"onPlace"}""")
        val place = JSON.parseObject(lastCall(web).second)
        // All four values are read with getDoubleValue, so the ids are compared as doubles too.
        assertEquals(listOf(30.27, 120.16, 1.0, 17.0), listOf("latitude", "longitude", "cityId", "activityId").map { place.getDoubleValue(it) })
        // the reusable location answer: none to another event, and a page's own listener answers for it
        val agent = find<SuggestFgt>(main)!!.webView!!
        // An event of another type gets no reply from the location listener, so the last call is
        // still onPlace.
        GetLocationJsListener.instance.onWebPageEvent(agent, "goShop", WebPageEvent.fromJson("""{"type":"goShop","callback":"onOther"}""")!!)
        assertEquals("onPlace", lastCall(web).first)
        // With the fragment registered as the page's listener, it answers the location request
        // itself; unregistering afterwards keeps the singleton clear of the fragment.
        GetLocationJsListener.instance.setJsListener(agent, find<SuggestFgt>(main))
        GetLocationJsListener.instance.onWebPageEvent(agent, "getLocation", WebPageEvent.fromJson("""{"type":"getLocation","callback":"onPlace2"}""")!!)
        GetLocationJsListener.instance.unRegisterListener(agent)
        assertEquals("onPlace2" to 17, lastCall(web).let { it.first to JSON.parseObject(it.second).getIntValue("activityId") })

        // goShop opens the store page with data.storeId, 2 here, as its storeId argument.
        prompt(web, """{"type":"goShop","data":{"storeId":2}}""")
        waitFor("store page") { find<StoreHomeFgt>(main) != null }
        assertEquals(2L, find<StoreHomeFgt>(main)!!.requireArguments().getLong("storeId"))
    }

    @Test
    fun bridgeCallsNeedingASignedInUserSendThePageToLoginAndBackWalksThePageHistory() {
        val (main, web) = startSuggestTab()
        prompt(web, """{"type":"getUserInfo","callbackId":"onUser"}""")
        // Without a signed-in user, getUserInfo still answers, with guid 0.
        assertEquals(0L, JSON.parseObject(lastCall(web).second).getLongValue("guid"))
        // getLoginUserInfo instead starts the login screen and calls nothing back, so the last
        // call stays onUser.
        assertEquals("", prompt(web, """{"type":"getLoginUserInfo","callbackId":"onLoginUser"}"""))
        loginStartedBy(main)
        assertEquals("onUser", lastCall(web).first)
        // Text that is not JSON, and JSON without a type, are left to the WebView.
        assertNull(prompt(web, "not a bridge call"))
        assertNull(prompt(web, """{"callback":"x"}"""))

        val user = signedIn()
        prompt(web, """{"type":"getLoginUserInfo","callbackId":"onLoginUser"}""")
        assertEquals("onLoginUser" to user.userId, lastCall(web).let { it.first to JSON.parseObject(it.second).getLongValue("guid") })

        // back goes through the page's history first, then to the tab's "press again to exit"
        shadowOf(web).pushEntryToHistory(Constants.SUGGEST_URL)
        shadowOf(web).pushEntryToHistory(Constants.SUGGEST_URL + "/list")
        // The first back press goes back once in the two-entry history and shows no exit toast;
        // the second press, with no history left, asks for another press to exit.
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(ShadowToast.showedToast("再按一次退出"))
        main.onBackPressed()
        assertTrue(ShadowToast.showedToast("再按一次退出"))

        // unLogin clears the cached user, starts login and finishes the main activity.
        assertEquals("", prompt(web, """{"type":"unLogin"}"""))
        loginStartedBy(main)
        assertNull(UserCache.getInstance().queryUser())
        assertTrue(main.isFinishing)
    }

    @Test
    fun aStoreAndAPageShareTheirLinksThroughTheShareSheet() {
        val (main, web) = startSuggestTab()
        main.findViewById<RadioGroup>(R.id.rg_home_tab).check(R.id.rb_home_pager)
        val stores = find<HomeFgt>(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_all_store)
        waitLaidOut("stores") { rowTexts(stores, R.id.tv_name).firstOrNull() == "湖畔小馆" }
        stores.getChildAt(0).performClick()
        waitFor("store loaded") { find<StoreHomeFgt>(main)?.view?.let { "湖畔小馆" in screenText(it) } == true }
        // Menu item 1 triggers the share. The text ends with SHARE_STORE_URL followed by the
        // store's id, which is 1 here.
        find<StoreHomeFgt>(main)!!.getToolbar()!!.menu.performIdentifierAction(1, 0)
        assertEquals("【湖畔小馆】6.8折起优惠券等你来抢！先到先得\n更多好店超低折扣尽在示例平台，预约到店吃饭更省钱\n${Constants.SHARE_STORE_URL}1",
            sharedText(nextStarted(main)!!))

        val data = JSONObject().fluentPut("title", "周末特惠").fluentPut("description", "五折吃火锅")
            .fluentPut("url", Constants.WEB_URL + "static/matrix/#/act/3").fluentPut("image", server.baseUrl() + "img/act3.png")
        // appShare joins the title, description and url of its content with newlines, and leaves
        // the image out of the text.
        assertEquals("", prompt(web, JSONObject().fluentPut("type", "appShare").fluentPut("callback", "onShared").fluentPut("content", data).toJSONString()))
        assertEquals("周末特惠\n五折吃火锅\n${Constants.WEB_URL}static/matrix/#/act/3", sharedText(nextStarted(main)!!))
        // After sharing, the named function is called with an empty string.
        assertEquals("onShared" to "", lastCall(web))
    }

    private fun simplePage(vararg extras: Pair<String, Any>): SimpleTitleWebActivity {
        val intent = Intent(app, SimpleTitleWebActivity::class.java)
        // Booleans become boolean extras and any other value is cast to String, so other types
        // throw ClassCastException.
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(SimpleTitleWebActivity::class.java, intent).setup().get()
    }

    private fun SimpleTitleWebActivity.web() = webView!!.webCreator.webView

    @Test
    fun simpleWebPageShowsItsTitleOverAUrlOrHtmlContentWhichWins() {
        val url = "http://api.map.baidu.com/marker?location=30.262,120.151&title=湖畔小馆&output=html&src=yue"
        val byUrl = simplePage("title" to "湖畔小馆", "url" to url)
        assertEquals(url, shadowOf(byUrl.web()).lastLoadedUrl)
        // A title the page reports does not replace the title passed in the intent.
        shadowOf(byUrl.web()).webChromeClient.onReceivedTitle(byUrl.web(), "百度地图")
        assertEquals("湖畔小馆", byUrl.findViewById<TextView>(R.id.tv_title).text)

        val html = "<h3 style=\"color:#333\">用户协议</h3><p>欢迎使用本应用，100%同意后继续。</p>"
        // With both content and url given, the HTML is loaded and the url never is.
        val byHtml = simplePage("title" to "用户协议", "content" to html, "url" to url)
        val page = shadowOf(byHtml.web()).lastLoadData
        assertEquals("base64", page.encoding)
        // The HTML goes in base64, and decoding must give it back unchanged, including the % sign
        // and the non-ASCII text.
        assertEquals(html, String(Base64.decode(page.data, Base64.DEFAULT)))
        assertNull(shadowOf(byHtml.web()).lastLoadedUrl)
        assertEquals("用户协议", byHtml.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun aPageThatHandlesBackDecidesFirstAndClosePageCloses() {
        // USE_WEB_PAGE_BACK makes a back press first evaluate goBack() in the page and then act on
        // its answer.
        val page = simplePage("url" to Constants.SUGGEST_URL, BaseWebActivity.USE_WEB_PAGE_BACK to true)
        page.onBackPressed()
        assertEquals("goBack()", shadowOf(page.web()).lastEvaluatedJavascript)
        // The answer arrives as a JSON string literal; webBack means the page handled the press,
        // so the activity stays open.
        shadowOf(page.web()).lastEvaluatedJavascriptCallback.onReceiveValue("\"webBack\"")
        assertFalse(page.isFinishing)
        page.onBackPressed()
        shadowOf(page.web()).lastEvaluatedJavascriptCallback.onReceiveValue("\"closePage\"")
        assertTrue(page.isFinishing)

        val other = simplePage("url" to Constants.SUGGEST_URL)
        // Without the extra, the page can still close the activity through the closePage bridge
        // call.
        assertEquals("", prompt(other.web(), """{"type":"closePage"}"""))
        assertTrue(other.isFinishing)
    }
}
