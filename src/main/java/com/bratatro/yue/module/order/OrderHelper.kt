/*
 * Maps an order's status and cancelStatus to its display label, or an empty string when nothing
 * matches.
 */
package com.bratatro.yue.module.order

import com.bratatro.yue.data.model.Order

/**
 * 与订单相关的公共方法的 Helper
 * 
 */
object OrderHelper {
    /**
     * 获取订单状态文字描述
     */
    fun getStatusText(order: Order): String {
        return when {
            order.status == 0 -> "待付款"
            order.status == 1 -> "已付款 待就餐"
            order.status == 2 -> "交易成功！"
            // Reached only when status is not 0–2, so a cancelStatus of 2 never overrides those
            // three labels.
            order.cancelStatus == 2 || order.status == 3 || order.status == 4 -> "订单已取消"
            order.status == 5 -> "订单已取消"
            else -> ""
        }
    }
}
