package com.bratatro.yue.data.model

/**
 * Holds one red packet with its price, limit, expiry and status.
 */
class RedPacket {
    /**
     * This is the paperId that SaveOrderReq sends to apply the red packet.
     */
    var paperId: String? = null
    var name: String? = null
    var urpPrice: Double = 0.0
    /** the least order amount it can be used on */
    var limitPrice: Double = 0.0
    var expireTime: Long = 0
    /** null usable, 0 expired, 1 used */
    var status: Int? = null
    /** 0: the user may pick another one */
    var canNotUseType: Int? = null
}
