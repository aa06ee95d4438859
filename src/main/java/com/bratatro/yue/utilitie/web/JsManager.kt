/*
 * Routes messages that web pages send through a JS prompt to a handler chosen by event type: three
 * shared listener singletons and two built-in page actions first, then a per-view listener. All
 * registrations are keyed by the AgentWeb's hash code, and unRegistListener clears them from this
 * map and from the singletons' maps.
 */
package com.bratatro.yue.utilitie.web

import android.app.Activity
import android.text.TextUtils
import android.util.SparseArray
import android.webkit.JsPromptResult
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.request.converter.CodeErrorException
import com.bratatro.yue.utilitie.time.ReflectUtils
import com.just.agentweb.AgentWeb

object JsManager {
    private const val typeClosePage = "closePage"
    private const val userUnLogin = "unLogin"
    private val typeListenerMap = SparseArray<LeJavaScriptListener>()

    /**
     * 解析部分事件
     */
    fun parseWebPageEvent(webView: AgentWeb, message: String, result: JsPromptResult?): Boolean {
        val event = WebPageEvent.fromJson(message); //解析
        // A message that cannot be decoded, or one without a type, cancels the prompt and reports
        // false.
        if (event == null || TextUtils.isEmpty(event.type)) {
            result?.cancel()
            return false
        }
        // The prompt is confirmed with the handler's reply, which is empty when no handler
        // answers.
        result?.confirm(onWebPageEvent(webView, event.type!!, event))//根据类型回传
        return true
    }


    /**
     * 不同网页通讯实现
     */
    fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String {

        if (type == UserJsListener.selfListenerType) {
            return UserJsListener.instance.onWebPageEvent(webView, type, event)
        } else if (type == GetUserInfoJsListener.SELF_LISTENER_TYPE) {
            return GetUserInfoJsListener.instance.onWebPageEvent(webView, type, event)
        } else if (type == ShareAppJsListener.SELF_LISTENER_TYPE) {
            return ShareAppJsListener.instance
                    .onWebPageEvent(webView, type, event)
        } else if (type == typeClosePage) {
            try {
                // The hosting Activity is read by reflection from AgentWeb's mActivity field. A
                // missing field or a failed cast is swallowed, and then nothing closes.
                val activity = ReflectUtils.getFieldValue(webView, "mActivity") as Activity
                activity.finish()
            } catch (e1: Exception) {
            }

            return ""
        } else if (type == userUnLogin) { //后台验证失败
            try {
                val activity = ReflectUtils.getFieldValue(webView, "mActivity") as Activity
                // The token error is reported through NetworkError before the page closes.
                NetworkError.instance.handleError(activity, CodeErrorException(BaseResult.USER_TOKEN_ERROR))
                activity.finish()
            } catch (e1: Exception) {
            }

            return ""
        } else {
            // Types not matched above go to the listener set for this view, and with none
            // registered the reply is empty.
            val listener = typeListenerMap[webView.hashCode()]
            return listener?.onWebPageEvent(webView, type, event) ?: ""
        }
    }


    fun setJsListener(webView: AgentWeb, listener: LeJavaScriptListener) {
        // A later call for the same view replaces the earlier listener.
        typeListenerMap.put(webView.hashCode(), listener)
    }

    fun setJsReuseListener(webView: AgentWeb, jsListenerType: String, listener: LeJavaScriptListener?) {
        // Only the three shared types are routed to their singletons, and any other type is
        // ignored.
        if (jsListenerType == UserJsListener.selfListenerType) {
            UserJsListener.instance.setJsListener(webView, listener)
        } else if (jsListenerType == GetUserInfoJsListener.SELF_LISTENER_TYPE) {
            GetUserInfoJsListener.instance.setJsListener(webView, listener)
        } else if (jsListenerType == ShareAppJsListener.SELF_LISTENER_TYPE) {
            ShareAppJsListener.instance.setJsListener(webView, listener)
        }
    }

    fun unRegistListener(webView: AgentWeb) {
        typeListenerMap.remove(webView.hashCode())
        // 用来注销对复用对象的监听
        UserJsListener.instance.unRegisterListener(webView)
        GetUserInfoJsListener.instance.unRegisterListener(webView)
        ShareAppJsListener.instance.unRegisterListener(webView)
    }
}
