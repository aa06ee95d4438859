/*
 * Binds discount card rows showing the use time, the table name and description, a discount
 * figure, and a grab button whose clicks go through the adapter's child-click listener. Stock
 * decides the state: a card whose used count equals its inventory shows a selected sold-out button
 * and empty progress. Any other card shows the remaining count and the percentage used.
 */
package com.bratatro.yue.module.store.home

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.bratatro.yue.widget.CustomProgressBar
import com.github.carecluse.superutil.SizeUtils
import com.github.carecluse.superutil.TimeUtils

class DiscountCardAdapter : BaseQuickAdapter<DiscountCard, BaseViewHolder>(R.layout.item_store_discount_list) {

    override fun convert(helper: BaseViewHolder, item: DiscountCard) {

        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.useTime, "HH:mm"))
                .setText(R.id.tv_seat_name, (item.tableName ?: "") + (item.tableDesc ?: ""))
                .setText(R.id.tv_discount, getDiscountText(item))
                .addOnClickListener(R.id.fl_grab_discount)

        val progressbar = helper.getView<CustomProgressBar>(R.id.pb_discount_count)

        if (item.inventory == item.usedInventory) {
            helper.getView<View>(R.id.fl_grab_discount).isSelected = true
            helper.setText(R.id.btn_grab, R.string.grab_light)
            progressbar.setProgressText("已抢光")
            progressbar.setProgress(0)
        } else {
            helper.getView<View>(R.id.fl_grab_discount).isSelected = false
            helper.setText(R.id.btn_grab, R.string.grab)
            progressbar.setProgressText("剩" + (item.inventory - item.usedInventory) + "份")
            // Integer percentage of stock used, e.g. 5 used of 20 gives 500 / 20 = 25.
            progressbar.setProgress((item.usedInventory * 100) / (item.inventory))

        }

    }

    private fun getDiscountText(card: DiscountCard): SpannableString {
        return SpannableString(PriceFormatter.format(card.discount) + "折").apply {
            // The span covers only the last character, enlarging the suffix to 14dp while the
            // number keeps its default size.
            setSpan(AbsoluteSizeSpan(SizeUtils.dp2px(14f)), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

}
