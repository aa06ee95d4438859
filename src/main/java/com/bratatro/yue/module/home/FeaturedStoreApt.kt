/*
 * Binds featured-store cards: logo, name, type, discount and spend per person. The adapter calls
 * convert once per card, and every field comes from that card's Store.
 */
package com.bratatro.yue.module.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.utilitie.glide.GlideHelper
import java.util.Locale

class FeaturedStoreApt : BaseQuickAdapter<Store, BaseViewHolder>(R.layout.item_featured_store) {
    override fun convert(helper: BaseViewHolder, item: Store) {
        // The logo is center-cropped with no placeholder or rounding.
        helper.getView<ImageView>(R.id.iv_store_logo)?.let {
            GlideHelper.with(mContext)
                .load(item.storeAvatar)
                .centerCrop()
                .into(it)
        }
        // setVisible switches between visible and invisible, so hidden discount and spend texts
        // still take up their layout space. averageConsumption is printed as it is, without the
        // one-decimal formatting used for the discount.
        helper.setText(R.id.tv_name, item.storeName)
            .setText(R.id.tv_type, item.storeType)
            .setText(R.id.tv_suffix_des, String.format(Locale.getDefault(), "%.1f", item.lowestDiscount))
            .setText(R.id.tv_consume_level, "人均${item.averageConsumption}元以下")
            .setVisible(R.id.tv_suffix_des, item.lowestDiscount > 0)
            .setVisible(R.id.tv_discount_suffix, item.lowestDiscount > 0)
            .setVisible(R.id.tv_consume_level, item.averageConsumption > 0)
    }
}
