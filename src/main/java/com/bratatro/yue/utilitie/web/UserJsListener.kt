/*
 * Answers page requests that need a signed-in user. For a getLoginUserInfo request, onWebPageEvent
 * first notifies the listener registered for that AgentWeb. When no user is cached, it sends a
 * token error to the app's network error handler and answers with an empty string. Otherwise
 * GetUserInfoJsListener builds the answer. Listeners are keyed by the AgentWeb's hashCode, so
 * setJsListener and unRegisterListener must be given the same instance.
 */
package com.bratatro.yue.utilitie.web

import android.app.Activity
import android.util.SparseArray
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.request.converter.CodeErrorException
import com.bratatro.yue.utilitie.time.ReflectUtils
import com.just.agentweb.AgentWeb

/**
 * 需要验证登录的接口
 * 获取登录用户信息；未登录时转到登录
 */
class UserJsListener : LeJavaScriptListener {

    private val typeListenerMap = SparseArray<LeJavaScriptListener>()

    /**
     * A null listener is not stored, so any listener already registered for that AgentWeb stays in
     * place.
     */
    fun setJsListener(webView: AgentWeb, listener: LeJavaScriptListener?) {
        if (listener != null)
            typeListenerMap.put(webView.hashCode(), listener)
    }

    fun unRegisterListener(webView: AgentWeb) {
        typeListenerMap.remove(webView.hashCode())
    }

    override fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String {
        if (selfListenerType == type) {
            typeListenerMap[webView.hashCode()]?.onWebPageEvent(webView, type, event)
        }

        val user = UserCache.getInstance().queryUser()
        if (user == null) {
            // Same as the page's unLogin: code 400 opens the login screen.
            val activity = ReflectUtils.getFieldValue(webView, "mActivity") as Activity?
            NetworkError.instance.handleError(activity, CodeErrorException(BaseResult.USER_TOKEN_ERROR))
            return ""
        }
        return GetUserInfoJsListener.instance.onWebPageEvent(webView, type, event)
    }

    companion object {
        val selfListenerType = "getLoginUserInfo"
        val instance: UserJsListener by lazy { UserJsListener() }
    }
}
