package com.bratatro.yue.data.model

/**
 * Holds the answer to grabbing a card or changing a card.
 */
class GrabCardResultData {
    var storeDiscount: DiscountCard? = null
    /** the unpaid order at this store (code 9009) */
    var orderId: Long? = null
}
