/*
 * Holds a dish both as an ObjectBox cart entity and as a Parcelable that JsonParcelable passes as
 * JSON text.
 */
package com.bratatro.yue.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Transient

/**
 * A dish. Stored in the local cart with its buyCount.
 */
@Entity
class Goods : JsonParcelable() {
    /**
     * The server's goodsId is the key, so storing the same goods again replaces its row.
     */
    @Id(assignable = true)
    var goodsId: Long = 0
    var goodsName: String? = null
    var goodsImage: String? = null
    var originalPrice: Double = 0.0
    var currentPrice: Double = 0.0
    var monthlySale: Int = 0
    var storeId: Long = 0
    var buyCount: Int = 0
    var isMust: Boolean = false
    var isPreferential: Boolean = false
    var todaySold: Int = 0
    var isRecommend: Boolean = false
    var totalPrice: Double = 0.0

    @Transient
    var isSingle: Boolean = false
    @Transient
    var goodsDetailImages: List<NetworkImage>? = null

    companion object {
        @JvmField
        val CREATOR = Creator(Goods::class.java)
    }
}
