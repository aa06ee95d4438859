package com.bratatro.yue.data.model

/**
 * appLevel defaults to 2, which means no update when the answer leaves the field out.
 */
class CheckUpdate {
    /** 0 optional update, 1 forced update, other no update */
    var appLevel: Int = 2
    var appVersion: String? = null
    var appUrl: String? = null
    var updateDescription: String? = null
}
