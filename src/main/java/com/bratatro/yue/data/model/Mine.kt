/*
 * Holds the signed-in user's profile page data from getMineInfo, including the counts shown there.
 */
package com.bratatro.yue.data.model

/**
 * The user with counts: usable red packets, collections, and orders waiting for payment (orderCount0) and for use
 * (orderCount1).
 */
class Mine {
    var phone: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var redPacketCount: Int = 0
    var collectionCount: Int = 0
    var orderCount0: Int = 0
    var orderCount1: Int = 0
}
