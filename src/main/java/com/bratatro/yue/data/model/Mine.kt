package com.bratatro.yue.data.model

/**
 * The user with counts: usable red packets, collections, and orders by status (orderCount0 to orderCount5).
 */
class Mine {
    var userId: Long = 0
    var phone: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var passwordIsSet: Boolean? = null
    var redPacketCount: Int = 0
    var collectionCount: Int = 0
    var orderCount0: Int = 0
    var orderCount1: Int = 0
    var orderCount2: Int = 0
    var orderCount3: Int = 0
    var orderCount4: Int = 0
    var orderCount5: Int = 0
}
