package com.bratatro.yue.module.order.orderdetail

import io.reactivex.functions.Function

/**
 * 把 interval 的计数（每秒一次，从 0 开始）换算成剩余秒数
 */
class CountDownMapper(private val totalSeconds: Long) : Function<Long, Long> {

    override fun apply(tick: Long): Long {
        return totalSeconds - tick - 1
    }
}
