/*
 * Queries an order's payment status: createRequest sends p1 (order id) and p2 (pay type) to
 * OrderService.getPayStatus and emits a BaseResult.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class PayResultRequest(private val orderId: Long, private val payType: Int, p1: Long, p2: Int) :
    InfoRequestP2<BaseResult, Long, Int>(p1, p2) {
    override fun createRequest(): Observable<BaseResult> {
        return RetrofitHelper.getInstance().create(OrderService::class.java)
            .getPayStatus(p1!!, p2!!)
    }
}
