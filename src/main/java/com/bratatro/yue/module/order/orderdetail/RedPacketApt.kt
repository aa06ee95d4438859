/*
 * Binds each RedPacket to one item_redpacket row: the price goes through PriceFormatter, the name
 * is set unchanged, and the expiry time is shown as a yyyy.MM.dd date.
 */
package com.bratatro.yue.module.order.orderdetail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.github.carecluse.superutil.TimeUtils
import java.util.Locale

class RedPacketApt : BaseQuickAdapter<RedPacket, BaseViewHolder>(R.layout.item_redpacket) {
    /**
     * BaseQuickAdapter calls this for every bound row; each setText returns the holder, so all
     * four text views are filled in one chained expression.
     */
    override fun convert(helper: BaseViewHolder, item: RedPacket) {
        helper.setText(
            R.id.tv_price,
            PriceFormatter.formatPrice(item.urpPrice, 18, 22)
        ).setText(R.id.tv_limit_price, String.format(Locale.getDefault(), "", item.limitPrice))
            .setText(R.id.tv_redpacket_name, item.name).setText(R.id.tv_validity_period, "${TimeUtils.millis2String(item.expireTime, "yyyy.MM.dd")}")
    }
}
