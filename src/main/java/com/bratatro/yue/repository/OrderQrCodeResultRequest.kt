/*
 * Polls the result of an order QR code through OrderService.getQrCodeResult, with the user id as
 * p1 and the order id as p2, emitting an Int.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class OrderQrCodeResultRequest(private val orderId: Long, p1: Long?, p2: Long) :
    InfoRequestP2<Int, Long, Long>(p1, p2) {
    override fun createRequest(): Observable<Int> {
        return RetrofitHelper.getInstance().create(OrderService::class.java)
            .getQrCodeResult(p1, p2!!)
    }
}
