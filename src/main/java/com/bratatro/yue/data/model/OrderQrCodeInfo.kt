package com.bratatro.yue.data.model

/**
 * The redemption code of a paid order.
 */
class OrderQrCodeInfo {
    var verifyCode: String? = null
    var useTime: Long = 0
    var tableInfo: String? = null
    var storeName: String? = null
}
