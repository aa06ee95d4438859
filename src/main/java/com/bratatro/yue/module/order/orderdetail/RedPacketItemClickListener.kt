package com.bratatro.yue.module.order.orderdetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 下单页红包选择：选中的红包用于计算待支付金额，并关闭红包列表
 */
class RedPacketItemClickListener(
    private val adapter: RedPacketApt,
    private val fragment: OrderDetailFgt
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val redPacket = adapter.getItem(position) ?: return
        fragment.redPacketDlg?.dismiss()
        fragment.calcRedpacketAndPrice(redPacket)
    }
}
