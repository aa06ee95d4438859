/*
 * Answers the getLocation call from web pages and ignores every other event type. A web view can
 * register its own listener on the shared lazy instance, keyed by the AgentWeb's hashCode, and
 * that listener then answers in its place until unRegisterListener drops it. Otherwise the cached
 * location and the current service city are sent to the page's callback as JSON.
 */
package com.bratatro.yue.module.suggest

import android.util.SparseArray
import com.baidu.location.BDLocation
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.data.model.WebLocation
import com.bratatro.yue.utilitie.web.LeJavaScriptListener
import com.bratatro.yue.utilitie.web.WebPageEvent
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.JsonUtils
import com.just.agentweb.AgentWeb

class GetLocationJsListener : LeJavaScriptListener {
    companion object {
        val SELF_LISTENER_TYPE = "getLocation"

        val instance by lazy { GetLocationJsListener() }
    }

    /**
     * Keys are hashCode values, so two web views with the same hash share one slot.
     */
    private val mTypeListenerMap = SparseArray<LeJavaScriptListener>()

    fun setJsListener(webView: AgentWeb, listener: LeJavaScriptListener?) {
        // A null listener is ignored and leaves any existing entry in place.
        listener ?: return
        mTypeListenerMap.put(webView.hashCode(), listener)
    }

    fun unRegisterListener(webView: AgentWeb) {
        mTypeListenerMap.remove(webView.hashCode())
    }

    override fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String {
        // Only getLocation is answered, and a web view's own listener answers it instead.
        if (SELF_LISTENER_TYPE != type) return ""
        val listener = mTypeListenerMap[webView.hashCode()]
        if (listener != null) return listener.onWebPageEvent(webView, type, event)
        // Without a cached location the callback still runs, with WebLocation's default fields.
        val location = WebLocation()
        val bdLocation: BDLocation? = CacheMemoryUtils.getInstance().get("location")
        if (bdLocation != null) {
            location.latitude = bdLocation.latitude
            location.longitude = bdLocation.longitude
            // The city id is the current service city's, as the BDLocation only names its city.
            location.cityId = (CacheMemoryUtils.getInstance().get("current_city") as ServiceCity?)?.cityId ?: 0
            location.activityId = 0
        }
        webView.jsAccessEntrace.quickCallJs(event.callback, JsonUtils.toJSONString(location))
        return ""
    }

}
