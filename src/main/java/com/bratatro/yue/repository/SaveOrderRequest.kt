/*
 * Creates an order by sending a SaveOrderReq to OrderService.saveOrder and emitting the Order it
 * returns.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.data.model.request.SaveOrderReq
import com.bratatro.yue.request.base.InfoRequestP1
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class SaveOrderRequest(private val req: SaveOrderReq, param: SaveOrderReq) :
    InfoRequestP1<Order, SaveOrderReq>(param) {

    override fun createRequest(): Observable<Order> {
        // The req field is sent; param goes only to the base class, and OrderRepository passes the
        // same object as both.
        return RetrofitHelper.getInstance().create(OrderService::class.java).saveOrder(req)
    }

}
