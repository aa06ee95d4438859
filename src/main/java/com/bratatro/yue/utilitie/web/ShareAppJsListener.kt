/*
 * Routes web page events from an AgentWeb page to a per-WebView listener and starts a native share
 * from the event's JSON. It also acts as the share model's data source and as the UMeng share
 * callback. onWebPageEvent first forwards matching events and stores the parsed ShareData. It then
 * points the lazily built ShareModel at the WebView's activity and calls share(), which reads that
 * data back through getShareData(). One shared instance holds the listener map and the latest
 * ShareData for every WebView.
 */
package com.bratatro.yue.utilitie.web

import android.util.SparseArray
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.utilitie.ShareModel
import com.bratatro.yue.utilitie.time.ReflectUtils
import com.github.carecluse.superutil.JsonUtils
import com.github.carecluse.superutil.ToastUtils
import com.just.agentweb.AgentWeb
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareAppJsListener : ShareModel.ShareSponsor, LeJavaScriptListener, UMShareListener {

    /**
     * Keyed by AgentWeb.hashCode(), so each WebView holds at most one listener; registering again
     * replaces the earlier one.
     */
    private val mTypeListenerMap = SparseArray<LeJavaScriptListener>()

    /**
     * The model is built on first use of shareModel, with this object as both the data source and
     * the share callback.
     */
    private val shareModelDelegate = lazy { ShareModel(this, null, this) }

    private var shareData : ShareModel.ShareData = ShareModel.ShareData()

    fun setJsListener(webView: AgentWeb, listener: LeJavaScriptListener?) {
        // A null listener is ignored, and any listener already registered for this WebView stays.
        if (listener != null) {
            mTypeListenerMap.put(webView.hashCode(), listener)
        }
    }

    fun unRegisterListener(webView: AgentWeb) {
        mTypeListenerMap.remove(webView.hashCode())
    }

    companion object {
        val instance by lazy { ShareAppJsListener() }

        val SELF_LISTENER_TYPE = "appShare"
    }

    override fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String {
        if (SELF_LISTENER_TYPE == type) {
            val listener = mTypeListenerMap[webView.hashCode()]
            listener?.onWebPageEvent(webView, type, event)
        }
        // Parsing runs for every event type, not only SELF_LISTENER_TYPE, and replaces the data
        // that getShareData() returns.
        shareData = JsonUtils.parseObject(event.content, ShareModel.ShareData::class.java)

        try{
            // the hosting activity is read from AgentWeb's private field
            shareModel.activity = ReflectUtils.getFieldValue(webView,"mActivity")as BaseActivity
            // share() must come after the assignment above, so it reads the data just parsed.
            shareModel.share()
        }catch (e:Exception){}

        // The JS callback gets an empty string even if the share threw, because the catch above
        // swallows the exception.
        webView.jsAccessEntrace.quickCallJs(event.callback, "")
        return ""
    }

    override fun onResult(media: SHARE_MEDIA?) {
        ToastUtils.showShort("onResult$media")
    }

    override fun onCancel(media: SHARE_MEDIA?) {
        ToastUtils.showShort("onCancel$media")
    }

    override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
        ToastUtils.showShort("onError$media")
    }

    override fun onStart(media: SHARE_MEDIA?) {
        ToastUtils.showShort("onStart$media")
    }

    override fun getShareData(): ShareModel.ShareData {
        // Before any event arrives, this is the default ShareData created at construction.
        return shareData
    }

    private val shareModel by shareModelDelegate
}
