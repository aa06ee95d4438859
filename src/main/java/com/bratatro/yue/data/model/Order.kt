/*
 * Holds an order as the order endpoints return it: status, times, table, store, goods and the
 * amounts from total down to payment and refund.
 */
package com.bratatro.yue.data.model

/**
 * status: 0 unpaid, 1 paid and waiting, 2 done, 3 cancelled (cancelStatus 1 by the user, 2 pay timeout),
 * 4 refunding, 5 refunded.
 */
class Order {
    var orderId: Long = 0
    var orderNo: String? = null
    var status: Int = 0
    var cancelStatus: Int = 0
    var orderTime: Long = 0
    var useTime: Long? = null
    var payTime: Long? = null
    var updateTime: Long? = null
    var completeTime: Long? = null
    var tableInfo: String? = null
    var merchantInfo: Store? = null
    var goodsInfos: List<Goods>? = null
    var totalAmount: Double = 0.0
    /**
     * Unlike the Double amounts, discount is a nullable Float.
     */
    var discount: Float? = null
    var afterDiscountAmount: Double = 0.0
    var serviceAmount: Double = 0.0
    var redPacketAmount: Double = 0.0
    var paymentAmount: Double = 0.0
    var refundAmount: Double = 0.0
}
