/*
 * Fetches an order's QR code information through OrderService.getOrderQrCode, with the user id as
 * p1 and the order id as p2.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.OrderQrCodeInfo
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class OrderQrCodeInfoRequest(private val orderId: Long, p1: Long?, p2: Long) :
    InfoRequestP2<OrderQrCodeInfo, Long, Long>(p1, p2) {
    override fun createRequest(): Observable<OrderQrCodeInfo> {
        // p1 is null when no user is cached and is passed on as null instead of being asserted.
        return RetrofitHelper.getInstance().create(OrderService::class.java)
            .getOrderQrCode(p1, p2!!)
    }
}
