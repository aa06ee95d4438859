/*
 * Binds a flat list of MultiItemGoods into three row kinds: section titles, goods rows and
 * dividers. The init block maps each item's type to a view type and registers a layout for each.
 * convert then fills either the title text or, for goods, the image, name, sale price, original
 * price and buy count. The sale price of preferential goods depends on discount, which the owner
 * sets on the adapter before passing it data.
 */
package com.bratatro.yue.module.order.ordergoods

import android.graphics.Paint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.bratatro.yue.R
import com.bratatro.yue.data.model.MultiItemGoods
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.github.carecluse.superutil.SizeUtils

/**
 * 订单商品列表
 *
 * 
 */
class OrderGoodsApt : BaseQuickAdapter<MultiItemGoods, BaseViewHolder>(R.layout.item_order_goods) {

    /**
     * On a scale where 10 means full price; null falls back to 10 in convert, while the initial 0f
     * would make a preferential item's sale price 0 until an owner assigns a value.
     */
    var discount: Float? = 0f

    init {
        setMultiTypeDelegate(object : MultiTypeDelegate<MultiItemGoods>() {
            override fun getItemType(goods: MultiItemGoods?): Int {
                // Any type other than title or content, including a null item, is treated as a
                // divider.
                return when (goods?.type) {
                    MULTI_TYPE_TITLE -> MULTI_TYPE_TITLE
                    MULTI_TYPE_CONTENT -> MULTI_TYPE_CONTENT
                    else -> MULTI_TYPE_DIVIDER
                }
            }
        })
        // Registers the layout for each view type returned above, so a new row kind needs both a
        // branch there and a registration here.
        getMultiTypeDelegate()
            .registerItemType(MULTI_TYPE_TITLE, R.layout.item_order_goods_title)
            .registerItemType(MULTI_TYPE_CONTENT, R.layout.item_order_goods)
            .registerItemType(MULTI_TYPE_DIVIDER, R.layout.layout_divider)
    }

    /**
     * Divider rows have no branch, so they show only their layout; a content row whose goods is
     * null is left unbound.
     */
    override fun convert(h: BaseViewHolder, item: MultiItemGoods) {
        when (item.type) {
            MULTI_TYPE_TITLE -> {
                h.setText(R.id.text1, item.title ?: "")
                    .setText(R.id.text2, item.subTitle ?: "")
                    .setGone(R.id.text2, !TextUtils.isEmpty(item.subTitle))
            }
            MULTI_TYPE_CONTENT -> {
                item.goods?.apply {
                    val imageView = h.getView<ImageView>(R.id.iv_img)
                    if (imageView != null) {
                        GlideHelper.with(mContext)
                            .load(goodsImage)
                            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f))))
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_load_failed)
                            .into(imageView)
                    }

                    // A preferential item shows currentPrice × discount × 0.1, e.g. 100 at
                    // discount 8.5 shows 85; without a discount it shows currentPrice.
                    h.setText(R.id.tv_name, goodsName)
                        .setText(
                            R.id.tv_sale_price, PriceFormatter.format(
                                if (isPreferential)
                                    currentPrice * (this@OrderGoodsApt.discount ?: 10f) * 0.1
                                else currentPrice
                            )
                        )
                        .setText(R.id.tv_original_price, PriceFormatter.format(currentPrice))
                        .setText(R.id.tv_buy_count, "X ${buyCount}")
                    // The flags are assigned rather than combined with the existing ones, and they
                    // are set on every bind, so a recycled view always gets strike-through.
                    val originalPriceView = h.getView<TextView>(R.id.tv_original_price)
                    originalPriceView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    h.setGone(R.id.tv_discount_flag, !isPreferential)
                        .setGone(R.id.tv_original_price, isPreferential)
                }
            }
        }
    }

    companion object {
        const val MULTI_TYPE_TITLE = 1
        const val MULTI_TYPE_CONTENT = 2
        const val MULTI_TYPE_DIVIDER = 3
    }
}
