/*
 * Stores a grabbed discount card as an ObjectBox entity and judges from the current time whether
 * it is still usable. The companion checks sort cards by orderId. A card without an order lasts
 * until useTime; a card with an order lasts until the fifteen-minute pay window after orderTime
 * closes. countdownTimeMillis measures to that same end point.
 */
package com.bratatro.yue.data.model

import com.bratatro.yue.utilitie.utils.SystemTimeUtil
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Transient

/**
 * A grabbed discount for a table at a time. With an orderId it belongs to an order waiting to be paid.
 */
@Entity
class DiscountCard {
    /**
     * The key is assignable because it comes from the server, not from ObjectBox.
     */
    @Id(assignable = true)
    var storeDiscountId: Long = 0
    var storeId: Long = 0
    var useTime: Long = 0
    var discount: Double = 0.0
    var tableName: String? = null
    var tableDesc: String? = null
    var orderId: Long = 0
    var status: Int = 0
    var orderTime: Long = 0

    @Transient
    var inventory: Int = 0
    @Transient
    var usedInventory: Int = 0
    @Transient
    var aadCreateTime: Long = 0

    companion object {
        /** An order is paid within 15 minutes of being placed. */
        private const val PAY_WINDOW = 15 * 60 * 1000L

        /** Grabbed, not ordered yet, and its use time is still ahead. */
        @JvmStatic
        fun isValidCard(card: DiscountCard?): Boolean =
            card != null && card.orderId == 0L && card.useTime > SystemTimeUtil.currentTimeMillis()

        /** Bound to an order whose pay window is still open. */
        @JvmStatic
        fun isValidOrderInfo(card: DiscountCard?): Boolean =
            card != null && card.orderId != 0L && card.orderTime + PAY_WINDOW > SystemTimeUtil.currentTimeMillis()

        /** Time left to pay the order, or else to the card's use time. */
        @JvmStatic
        fun countdownTimeMillis(card: DiscountCard): Long {
            val end = if (card.orderId != 0L) card.orderTime + PAY_WINDOW else card.useTime
            // Clamped at 0. For example, orderTime 10:00 ends the window at 10:15, so at 10:20 the
            // result is 0, not a negative number.
            return Math.max(0L, end - SystemTimeUtil.currentTimeMillis())
        }
    }
}
