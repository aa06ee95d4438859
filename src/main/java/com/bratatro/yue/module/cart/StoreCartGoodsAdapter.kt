/*
 * Shows one store's cart goods, each wrapped in GoodsWrapper, binding the name, a rounded image,
 * the count and the price, and reporting add and subtract taps as child clicks. The parent
 * StoreCartAdapter feeds it through setNewData with a store and that store's row position. After a
 * count change, notifyItemGoodsCountChanged updates the row in place, removes it, or asks the
 * parent to drop the whole store at the saved position.
 */
package com.bratatro.yue.module.cart

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.ShopCartStoreInfo
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.github.carecluse.superutil.SizeUtils

class StoreCartGoodsAdapter(private val adapter: StoreCartAdapter) :
    BaseQuickAdapter<GoodsWrapper, BaseViewHolder>(R.layout.item_cart_goods_list) {


    private var adapterPosition: Int = 0

    private var storeInfo: ShopCartStoreInfo? = null



    override fun convert(helper: BaseViewHolder, item: GoodsWrapper) {
        helper
            .setText(R.id.tv_goods_name, item.goods.goodsName)
            .addOnClickListener(R.id.btn_add)
            .addOnClickListener(R.id.btn_sub)
        item.goods.apply {
            GlideHelper
                .with(mContext)
                .load(goodsImage)
                .apply(
                    RequestOptions()
                        .transform(
                            CenterCrop(),
                            RoundedCorners(SizeUtils.dp2px(5.0f))
                        )
                )
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_load_failed)
                .into(helper.getView<ImageView>(R.id.iv_goods_img))
        }
        refreshGoodsCount(helper, item)
    }

    /**
     * Updates the count of a visible item in place; when it drops to zero the item is removed
     * (unless it is required), or the store adapter is told once no goods of this store remain.
     */
    fun notifyItemGoodsCountChanged(position: Int, goods: GoodsWrapper) {
        // Returns null when the row is not laid out, and then nothing is updated.
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is BaseViewHolder){
            // With counts 2, 0 (this item) and 0, another item still has goods, so this row goes.
            // If all counts are 0, the last branch removes the store instead.
            if (goods.goods.buyCount == 0 && data.any { it.goods.buyCount > 0 }) {
                if (!goods.goods.isMust) {
                    remove(position)
                } else {
                    // A required item stays listed at zero, showing only its add button.
                    refreshGoodsCount(holder, goods)
                }
            } else if (goods.goods.buyCount != 0) refreshGoodsCount(holder, goods)
            else adapter.removeStore(adapterPosition)
        }
    }

    private fun refreshGoodsCount(helper: BaseViewHolder, goods: GoodsWrapper) {
        goods.goods.apply {
            helper
                .setText(R.id.tv_count, buyCount.toString())
                .setVisible(R.id.btn_sub, buyCount > 0)
                .setVisible(R.id.tv_count, buyCount > 0)
                .setText(
                    R.id.tv_goods_price,
                    PriceFormatter.format(currentPrice, 10, 13)
                )
        }
    }

    fun setNewData (storeInfo: ShopCartStoreInfo, position: Int) {
        // Kept so removeStore can target this store's row in the parent.
        this.adapterPosition = position
        this.storeInfo = storeInfo
        super.setNewData(storeInfo.goodsList?.map { GoodsWrapper(it) })
    }
}
