/*
 * Replies to a page's getUserInfo request with the cached user's id and token through the event's
 * JavaScript callback. JsManager uses the shared instance, and each AgentWeb may register its own
 * listener, keyed by hash code, that is notified first.
 */
package com.bratatro.yue.utilitie.web

import android.util.SparseArray
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.WebUser
import com.github.carecluse.superutil.JsonUtils
import com.just.agentweb.AgentWeb

/**
 * 不需要验证登录的接口
 * 获取用户信息接口
 */
class GetUserInfoJsListener : LeJavaScriptListener {

    private val typeListenerMap = SparseArray<LeJavaScriptListener>()


    fun setJsListener(webView: AgentWeb, listener: LeJavaScriptListener?) {
        if (listener != null)
            // A null listener leaves any earlier registration for this view in place.
            typeListenerMap.put(webView.hashCode(), listener)
    }

    fun unRegisterListener(webView: AgentWeb) {
        typeListenerMap.remove(webView.hashCode())
    }


    override fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String {

        if (SELF_LISTENER_TYPE == type) {
            // The per-view listener's return value is discarded, and the reply below is sent
            // regardless.
            typeListenerMap[webView.hashCode()]?.onWebPageEvent(webView, type, event)
        }

        val webUser = WebUser()
        val user = UserCache.getInstance().queryUser()
        if (user != null) {
            webUser.guid = user.userId
            webUser.token = user.token ?: ""
        }

        webView.jsAccessEntrace.quickCallJs(event.callbackId, JsonUtils.toJSONString(webUser))
        return ""
    }

    companion object {
        val SELF_LISTENER_TYPE = "getUserInfo"
        val instance: GetUserInfoJsListener by lazy { GetUserInfoJsListener() }
    }
}
