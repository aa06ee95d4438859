/*
 * Fetches order-placement information by sending a SaveOrderReq to OrderService.getOrderInfo and
 * emitting the resulting Order.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.data.model.request.SaveOrderReq
import com.bratatro.yue.request.base.InfoRequestP1
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class OrderInfoRequest(private val req: SaveOrderReq, p1: SaveOrderReq) :
    InfoRequestP1<Order, SaveOrderReq>(p1) {
    override fun createRequest(): Observable<Order> {
        // The base value p1 is sent, not the req field; OrderRepository passes the same object as
        // both, so they match there.
        return RetrofitHelper.getInstance().create(OrderService::class.java).getOrderInfo(p1!!)
    }
}
