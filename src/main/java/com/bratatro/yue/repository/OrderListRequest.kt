/*
 * Requests one page of the user's orders: p1 to p4 carry the user id, optional store id, status
 * and page size into OrderService.getOrderList, together with the base class's lastPage.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.OrderService
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.request.base.ListRequestP4
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

internal class OrderListRequest(
    private val storeId: Long?,
    private val status: Int,
    private val pageSize: Int,
    p1: Long,
    p2: Long?,
    p3: Int,
    p4: Int
) : ListRequestP4<Order, Long, Long?, Int, Int>(p1, p2, p3, p4) {
    override fun createRequest(): Observable<List<Order>> {
        // p2 is the store id and may be null, so it is passed without !!; lastPage is supplied by
        // ListRequestP4, not by the constructor.
        return RetrofitHelper.getInstance().create(OrderService::class.java)
            .getOrderList(p1!!, p2, p3!!, p4!!, lastPage)
    }
}
