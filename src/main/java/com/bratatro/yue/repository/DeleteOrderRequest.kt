/*
 * Wraps the order-delete call: createRequest calls OrderService.deleteOrder with the private
 * orderId, and param is only handed to InfoRequestP1.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.request.base.InfoRequestP1
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class DeleteOrderRequest(private val orderId: Long,param: Long) :
    InfoRequestP1<BaseResult, Long>(param) {
    override fun createRequest(): Observable<BaseResult> {
        return RetrofitHelper.getInstance().create(OrderService::class.java).deleteOrder(orderId)
    }
}
