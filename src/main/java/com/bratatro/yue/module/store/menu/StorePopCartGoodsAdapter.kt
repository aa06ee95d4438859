/*
 * Shows cart goods in a popup list with three row kinds: goods rows (type 0), a header before
 * essential goods (type 1) and a header before discount goods (type 2). setNewGoodsData builds the
 * rows from menu goods, loads a discount card into shared state, sizes the RecyclerView and then
 * hands the rows to the base adapter. convert binds each row, and goods rows go through
 * refreshGoodsCount, which notifyItemGoodsCountChanged reuses to update one row in place or to
 * remove it.
 */
package com.bratatro.yue.module.store.menu

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.local.DiscountCardDBMgt
import com.bratatro.yue.data.local.GoodsCounter
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.MenuGoodsMultiItem
import com.bratatro.yue.data.model.ShopPopMultiItem
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.github.carecluse.superutil.ScreenUtils
import com.github.carecluse.superutil.SizeUtils
import kotlin.math.min

class StorePopCartGoodsAdapter : BaseMultiItemQuickAdapter<ShopPopMultiItem, BaseViewHolder>(null) {

    /**
     * Set by setNewGoodsData; null hides the original price and is passed as is to discountPrice.
     */
    private var discountCard: DiscountCard? = null

    init {
        addItemType(0, R.layout.item_pop_cart_goods_list)
        addItemType(1, R.layout.item_pop_cart_essential_head)
        addItemType(2, R.layout.item_pop_cart_list_head)
    }

    override fun convert(helper: BaseViewHolder, item: ShopPopMultiItem) {
        when (item.itemType) {
            0 -> {
                val data = (item.data as GoodsWrapper)
                helper.setText(R.id.tv_goods_name, data.goods.goodsName)
                    .addOnClickListener(R.id.iv_increase)
                    .addOnClickListener(R.id.iv_decrease)
                val oldPriceV = helper.getView<TextView>(R.id.tv_original_price)
                // Assigning flags replaces every other paint flag, leaving only strike-through and
                // anti-aliasing on the original price.
                oldPriceV.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                refreshGoodsCount(helper, item.data as GoodsWrapper)
            }
            2 -> {
                helper.addOnClickListener(R.id.tv_select_discount)
            }
        }
    }

    fun notifyItemGoodsCountChanged(position: Int, goods: GoodsWrapper) {
        // The lookup is by layout position, so a row that is not currently laid out gets no update
        // or removal here.
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is BaseViewHolder) {
            // A zero count removes the row unless the goods are marked must, which stay listed at
            // zero; the height is then remeasured from the remaining data.
            if (goods.goods.buyCount == 0 && !goods.goods.isMust) {
                remove(position)
                setRecyclerViewHeightBasedOnChildren()
            } else {
                refreshGoodsCount(holder, goods)
            }
        }
    }

    private fun refreshGoodsCount(helper: BaseViewHolder, wrapper: GoodsWrapper) {
        val goods = wrapper.goods
        // The minus button and count text show only above zero; the original price shows only for
        // preferential goods while a card is loaded, and the total uses discountPrice with the
        // possibly null card.
        helper.setText(R.id.tv_goods_count, goods.buyCount.toString())
            .setVisible(R.id.iv_decrease, goods.buyCount > 0)
            .setVisible(R.id.tv_goods_count, goods.buyCount > 0)
            .setVisible(R.id.tv_goods_hint, !goods.isPreferential)
            .setVisible(R.id.tv_original_price, goods.isPreferential && discountCard != null)
            .setText(
                R.id.tv_goods_total_price,
                PriceFormatter.formatPrice(wrapper.discountPrice(discountCard), 10, 13)
            )
            .setText(
                R.id.tv_original_price,
                PriceFormatter.formatPrice(wrapper.totalPrice, 10, 12)
            )
    }

    /**
     * Adds SizeUtils.dp2px(48f) per goods row and SizeUtils.dp2px(56f) per header; one header plus three rows gives
     * SizeUtils.dp2px(56f) + 3 × SizeUtils.dp2px(48f). The returned total is uncapped.
     */
    fun setRecyclerViewHeightBasedOnChildren(goodsList: List<ShopPopMultiItem> = data) = with(recyclerView) {
        var totalHeight = 0
        goodsList.forEach {
            // Headers of both types count 56dp, goods rows 48dp.
            totalHeight += SizeUtils.dp2px(if (it.itemType == 0) 48f else 56f)
        }
        // The height is capped at screen height less 200dp; one header and 20 rows sum to 1016dp,
        // so on an 800dp screen the list is 600dp tall and scrolls.
        layoutParams.height = min(totalHeight, ScreenUtils.getScreenHeight() - SizeUtils.dp2px(200f))
        totalHeight
    }

    fun setNewGoodsData(goodsList: List<MenuGoodsMultiItem>) {
        val data = ArrayList<ShopPopMultiItem>()
        val essentialGoods = GoodsCounter.filterEssentialGoods(goodsList)
        if (essentialGoods.isNotEmpty()) {
            data.add(ShopPopMultiItem(1, 0))
            data.addAll(essentialGoods.map { ShopPopMultiItem(0, it) })
            discountCard = DiscountCardDBMgt.getInstance().queryCard(essentialGoods[0].goods.storeId)
        }
        val discountGoods = GoodsCounter.filterDiscountGoods(goodsList)
        // The discount header is always added, even when there are no discount goods or no goods
        // at all.
        data.add(ShopPopMultiItem(2, 0))
        if (discountGoods.isNotEmpty()) {
            data.addAll(discountGoods.map { ShopPopMultiItem(0, it) })
            // Overwrites any card found for the essential goods, so with both groups present the
            // discount goods' store decides the card.
            discountCard = DiscountCardDBMgt.getInstance().queryCard(discountGoods[0].goods.storeId)
        }
        // Measured before super.setNewData(data), since the default argument would still be the old list.
        setRecyclerViewHeightBasedOnChildren(data)
        super.setNewData(data)
    }

    fun totalCount(): Int {
        var count = 0
        // Header rows carry no GoodsWrapper and are skipped; an empty list gives 0.
        for (item in data) {
            if (item.data is GoodsWrapper) {
                val data = item.data as GoodsWrapper
                count += data.goods.buyCount
            }
        }
        return count
    }

}
