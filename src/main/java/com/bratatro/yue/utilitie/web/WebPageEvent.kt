/*
 * Parses one page message into a mutable bean with fastjson; fromJson returns null instead of
 * throwing when parsing fails.
 */
package com.bratatro.yue.utilitie.web

import com.alibaba.fastjson.JSON

/**
 * One message a page sends through prompt(JSON): its type, the JS function to answer
 * (callback; getUserInfo's answer goes to callbackId), and its payload (data, or content for a share).
 */
class WebPageEvent {
    var type: String? = null
    /**
     * These default to empty strings, so a message without these keys still gives non-null values.
     */
    var callback: String = ""
    var callbackId: String = ""
    var data: String? = null
    var content: String? = null

    companion object {
        /** null when the message is not such JSON. */
        fun fromJson(json: String): WebPageEvent? = try {
            JSON.parseObject(json, WebPageEvent::class.java)
        } catch (e: RuntimeException) {
            null
        }
    }
}
