/*
 * Wraps a Goods item to track how many are being bought and a cached line total. addCount and
 * reduceCount keep buyCount between 0 and 99, write each change through GoodsDBMgt, then recompute
 * totalPrice. discountPrice scales that total by a discount card.
 */
package com.bratatro.yue.data.model

import com.bratatro.yue.data.local.GoodsDBMgt

class GoodsWrapper(
        val goods: Goods
) {

    /**
     * Cached buyCount times currentPrice. It goes stale if either value changes outside this
     * class, until resetTotalPrice is called.
     */
    var totalPrice: Double = 0.toDouble()

    init {
        totalPrice = goods.buyCount.toDouble() * goods.currentPrice
    }

    fun addCount(): Boolean {
        // At 99 this returns false and nothing is stored.
        if (goods.buyCount < 99) {
            goods.buyCount = goods.buyCount + 1
            GoodsDBMgt.getInstance().putGoods(goods)
            totalPrice = goods.buyCount.toDouble() * goods.currentPrice
            return true
        }
        return false
    }

    fun reduceCount(): Boolean {
        if (goods.buyCount > 0) {
            goods.buyCount = goods.buyCount - 1
            // At zero, ordinary goods are deleted from GoodsDBMgt, but must-have goods stay
            // stored with a count of 0.
            if (goods.buyCount == 0 && !goods.isMust) {
                GoodsDBMgt.getInstance().deleteGoods(goods)
            } else {
                GoodsDBMgt.getInstance().putGoods(goods)
            }
            totalPrice = goods.buyCount.toDouble() * goods.currentPrice
            return true
        }
        return false
    }

    fun resetTotalPrice() {
        totalPrice = goods.buyCount.toDouble() * goods.currentPrice
    }

    /**
     * 由当前商品数量计算出优惠后的价格
     *
     * @param card 优惠卡
     * @return 优惠后的价格
     */
    fun discountPrice(card: DiscountCard?): Double {
        // The discount is read in tenths. A total of 50 with a card discount of 8.5 gives 50 / 10
        // * 8.5 = 42.5. A null card uses 10.0, so the total is unchanged.
        return if (goods.isPreferential) totalPrice / 10 * (card?.discount ?: 10.0) else totalPrice
    }

    override fun equals(other: Any?): Boolean {
        // Identity is goodsId only, so wrappers with different counts are treated as equal.
        return other != null && other is GoodsWrapper && other.goods.goodsId == goods.goodsId
    }

    override fun hashCode(): Int {
        return goods.goodsId.hashCode()
    }

    companion object {

        /**
         * 计算单个商品优惠后的价格
         *
         * @param goods 商品
         * @param card 优惠卡
         * @return 优惠后的价格
         */
        fun discountPrice(goods: Goods, card: DiscountCard?): Double {
            // Same formula as the instance method, applied to one unit's currentPrice regardless
            // of buyCount.
            return if (goods.isPreferential) goods.currentPrice / 10 * (card?.discount ?: 10.0) else goods.currentPrice
        }
    }
}
