package com.bratatro.yue.module.order.orderlist

import com.bratatro.yue.R
import com.bratatro.yue.base.RefreshableAdapter
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.module.order.OrderHelper
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.carecluse.superutil.TimeUtils

/**
 * 订单列表
 */
class OrderListApt : RefreshableAdapter<Order, BaseViewHolder>(R.layout.item_order_list) {

    override fun convert(helper: BaseViewHolder, item: Order) {
        helper.setText(R.id.tv_store_name, item.merchantInfo?.storeName ?: "")
            .setText(R.id.tv_order_status, OrderHelper.getStatusText(item))
            .setText(R.id.tv_order_time, TimeUtils.millis2String(item.useTime ?: item.orderTime, "MM月dd日  HH:mm"))
            .setText(R.id.tv_desk, item.tableInfo ?: "")
            .setText(R.id.tv_pay_amount, "¥" + PriceFormatter.format(item.paymentAmount))
    }
}
