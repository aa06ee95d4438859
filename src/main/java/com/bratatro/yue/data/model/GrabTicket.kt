package com.bratatro.yue.data.model

/**
 * A recent grab: who (masked phone), how many minutes ago, which discount.
 */
class GrabTicket {
    var phone: String? = null
    var timeInterval: Int = 0
    var discount: Double = 0.0
}
