/*
 * Binds one store row for a list adapter: name, distance-prefixed address, type with optional
 * spend per person, discount, logo and up to three recommended-goods thumbnails. All data comes
 * from the Store passed to convert, which the adapter calls once per row it binds. Rows are
 * recycled, so every view is either set or cleared on each call.
 */
package com.bratatro.yue.module.home

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.base.RefreshableAdapter
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.github.carecluse.superutil.SizeUtils
import java.util.Locale

class AllStoreApt(layoutId: Int = R.layout.item_all_store) : RefreshableAdapter<Store, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: Store) {
        // setGone shows a view when its flag is true and hides it otherwise, so the discount value
        // and its suffix appear only for a positive lowestDiscount. The distance, divided by 1000
        // and formatted to one decimal, is prefixed to the address only when it is non-null. The
        // two click registrations let the adapter's child-click listener tell the delete button
        // from the row body.
        helper.setText(R.id.tv_name, item.storeName)
            .setText(R.id.tv_address, "${item.distance?.let { String.format(Locale.getDefault(), "%.1fkm ", it / 1000) } ?: ""}${item.storeAddress}")
            .setText(R.id.tv_discount_value, String.format(Locale.getDefault(), "%.1f", item.lowestDiscount))
            .setGone(R.id.ll_recommend, item.recommendGoods.isNotEmpty())
            .setGone(R.id.tv_discount_value, item.lowestDiscount > 0)
            .setGone(R.id.tv_suffix_des, item.lowestDiscount > 0)
            .addOnClickListener(R.id.tv_delete_collect)
            .addOnClickListener(R.id.content)
        // A zero or negative spend shows the type alone; otherwise one-decimal text is appended,
        // e.g. 35 gives "type | 人均35.0元以下".
        if (item.averageConsumption <= 0) {
            helper.setText(R.id.tv_type, item.storeType)
        } else {
            helper.setText(R.id.tv_type, "${item.storeType} | ${String.format(Locale.getDefault(), "人均%.1f元以下", item.averageConsumption)}")
        }
        val storeLogo = helper.getView<ImageView>(R.id.iv_store_logo)
        // CenterCrop runs before the 5dp RoundedCorners, so the corners are rounded on the
        // already-cropped image.
        GlideHelper.with(mContext)
            .load(item.storeAvatar)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f))))
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_load_failed)
            .into(storeLogo)

        // Only the first three recommended goods are shown, one per image slot. A slot is loaded
        // only when that item exists and has a non-null image; otherwise it is cleared, so a
        // recycled row shows no picture of the store it was bound to before.
        item.recommendGoods.getOrNull(0)?.let {
            // The inner let yields null when goodsImage is null, which makes the outer let null
            // too and sends control to the elvis branch.
            it.goodsImage?.let { goodsImg ->
                GlideHelper.with(mContext)
                    .load(goodsImg)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f))))
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_load_failed)
                    .into(helper.getView<ImageView>(R.id.iv_img_1))
            }
        } ?: clearSlot(helper.getView(R.id.iv_img_1))

        item.recommendGoods.getOrNull(1)?.let {
            it.goodsImage?.let { goodsImg ->
                GlideHelper.with(mContext)
                    .load(goodsImg)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f))))
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_load_failed)
                    .into(helper.getView<ImageView>(R.id.iv_img_2))
            }
        } ?: clearSlot(helper.getView(R.id.iv_img_2))
        // Third slot, bound the same way as the first two.
        item.recommendGoods?.getOrNull(2)?.let {
            it.goodsImage?.let { goodsImg ->
                GlideHelper.with(mContext)
                    .load(goodsImg)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f))))
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_load_failed)
                    .into(helper.getView<ImageView>(R.id.iv_img_3))
            }
        } ?: clearSlot(helper.getView(R.id.iv_img_3))
    }

    /**
     * Cancelling the pending Glide request first stops a late load from the previous store from
     * filling the slot after it is emptied.
     */
    private fun clearSlot(slot: ImageView) {
        GlideHelper.with(mContext).clear(slot)
        slot.setImageDrawable(null)
    }
}
