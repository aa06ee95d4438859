/*
 * Requests payment information for an order: createRequest sends the base values p1 (order id) and
 * p2 (pay type) to OrderService.getPayInfo and emits a PayInfo.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.PayInfo
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class PayInfoRequest(private val orderId: Long, private val payType: Int, p1: Long, p2: Int) :
    InfoRequestP2<PayInfo, Long, Int>(p1, p2) {
    override fun createRequest(): Observable<PayInfo> {
        return RetrofitHelper.getInstance().create(OrderService::class.java)
            .getPayInfo(p1!!, p2!!)
    }
}
