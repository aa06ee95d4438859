/*
 * Holds a restaurant both as an ObjectBox entity for the cart and as a Parcelable passed as JSON.
 */
package com.bratatro.yue.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Transient

/**
 * A restaurant. Stored locally while it has goods in the cart.
 */
@Entity
class Store : JsonParcelable() {
    /**
     * The server's storeId is the key, so putting the same store again replaces its row.
     */
    @Id(assignable = true)
    var storeId: Long = 0
    var storeName: String? = null
    var storeAddress: String? = null
    var storeAvatar: String? = null
    var storePhone: String? = null
    var businessHours: String? = null
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var storeType: String? = null
    var averageConsumption: Float = 0f
    /** metres from the given point */
    var distance: Float? = null
    var lowestDiscount: Float = 0f
    var serviceCharge: Float = 0f

    @Transient
    var recommendGoods: List<Goods> = ArrayList()
    @Transient
    var storeImages: List<NetworkImage>? = null
    @Transient
    var collect: Boolean? = null
    @Transient
    var discountCalendars: List<DiscountCalendar>? = null
    /**
     * collectionList takes this value as pageId to fetch the next page.
     */
    @Transient
    var collectionId: Long? = null

    companion object {
        @JvmField
        val CREATOR = Creator(Store::class.java)
    }
}
