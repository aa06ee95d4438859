/*
 * Fetches the recommended red packet for an order by calling OrderService.getRecommendRedPacket
 * with the user id as p1 and the RedPacketReq as p2.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.request.RedPacketReq
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class RecommendRedPacketRequest(private val req: RedPacketReq, p1: Long) :
    InfoRequestP2<RedPacket, Long, RedPacketReq>(p1, req) {
    override fun createRequest(): Observable<RedPacket> {
        val service = RetrofitHelper.getInstance().create(OrderService::class.java)

        // Either !! throws NullPointerException if InfoRequestP2 holds null for that value.
        return service.getRecommendRedPacket(p1!!, p2!!)
    }
}
