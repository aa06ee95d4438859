/*
 * Fetches the red packets usable on the order page by calling OrderService.getAvailableRedPacket
 * with the user id as p1 and the RedPacketReq as p2, both held by InfoRequestP2.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.request.RedPacketReq
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class AvailableRedPacketRequest(private val req: RedPacketReq, p1: Long) :
    InfoRequestP2<List<RedPacket>, Long, RedPacketReq>(p1,req) {
    override fun createRequest(): Observable<List<RedPacket>> {
        // Each !! throws NullPointerException if the base class holds null for that value.
        return RetrofitHelper.getInstance().create(OrderService::class.java)
            .getAvailableRedPacket(p1!!,p2!!)
    }
}
