package com.bratatro.yue.data.model

/**
 * The redemption code of a paid order.
 */
class OrderQrCodeInfo {
    var orderId: Long = 0
    var orderNo: String? = null
    var verifyCode: String? = null
    /** the text the QR code holds */
    var qrCode: String? = null
    var useTime: Long = 0
    var tableInfo: String? = null
    var storeName: String? = null
    var status: Int = 0
}
