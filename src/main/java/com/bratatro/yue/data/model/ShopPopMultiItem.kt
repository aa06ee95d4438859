/*
 * Holds one cart popup row for a multi-type adapter.
 */
package com.bratatro.yue.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the cart popup: 0 goods (data is a GoodsWrapper), 1 must-order head, 2 list head.
 */
class ShopPopMultiItem(private val mItemType: Int, var data: Any) : MultiItemEntity {
    /**
     * The adapter chooses the row's layout from this value.
     */
    override fun getItemType(): Int = mItemType
}
