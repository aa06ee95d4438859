/*
 * Binds RedPacket items to item_my_redpacket rows in a BaseQuickAdapter list. convert sets the
 * price, threshold, name and expiry date, then styles the row from status. A null status counts as
 * usable: orange price text and the use button show. Any non-null status greys the texts and shows
 * the stamp from getStatusImg instead of the button.
 */
package com.bratatro.yue.module.mine.redpacket

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.github.carecluse.superutil.TimeUtils
import java.util.Locale

class MyRedPacketApt :
    BaseQuickAdapter<RedPacket, BaseViewHolder>(R.layout.item_my_redpacket) {
    override fun convert(helper: BaseViewHolder, item: RedPacket) {
        helper.setText(R.id.tv_price,
            PriceFormatter.formatPrice(item.urpPrice, 18, 22))
            .setText(R.id.tv_limit_price, getLimitText(item.limitPrice))
            .setText(R.id.tv_redpacket_name, item.name)
            .setText(R.id.tv_validity_period,
                "有效期至 " + TimeUtils.millis2String(item.expireTime, "yyyy.MM.dd"))
            .setTextColor(R.id.tv_price, ContextCompat.getColor(mContext,
                when (item.status) {
                    null -> R.color.orange
                    else -> R.color.black_d7
                }))
            .setTextColor(R.id.tv_limit_price, ContextCompat.getColor(mContext,
                when (item.status) {
                    null -> R.color.orange
                    else -> R.color.black_d7
                }))
            .setTextColor(R.id.tv_redpacket_name, ContextCompat.getColor(mContext,
                when (item.status) {
                    null -> R.color.black
                    else -> R.color.black_d7
                }))
            .setImageResource(R.id.iv_status, getStatusImg(item))
            .setGone(R.id.iv_status, item.status != null)
            .setGone(R.id.tv_use, item.status == null)


    }

    private fun getLimitText(price: Double): String {
        // For example, 50.0 gives 满50.00元可用 with two decimals, while zero or any negative limit
        // gives 无门槛.
        return if (price > 0) String.format(Locale.getDefault(), "满%.2f元可用", price) else "无门槛"
    }

    private fun getStatusImg(packet: RedPacket): Int {
        // Only 0 and 1 have stamps. Any other value, null included, gets shape_trans, and for null
        // the view is hidden anyway.
        return when (packet.status) {
            0 -> R.drawable.ygq
            1 -> R.drawable.ysy
            else -> R.drawable.shape_trans
        }
    }

}
