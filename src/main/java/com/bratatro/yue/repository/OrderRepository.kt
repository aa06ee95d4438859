/*
 * Serves as the single entry point for order calls to the backend. getInstance lazily creates one
 * shared instance. Each method builds a fresh request object from the classes in this package and
 * returns what its execute() or request() yields. The user id for requests comes from UserCache at
 * call time, so a login change takes effect on the next call without resetting the repository.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.data.model.OrderQrCodeInfo
import com.bratatro.yue.data.model.PayInfo
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.request.RedPacketReq
import com.bratatro.yue.data.model.request.SaveOrderReq
import com.bratatro.yue.request.BaseResult

/**
 * 处理与后台交互的订单相关数据
 */
class OrderRepository private constructor() {
    // @Volatile 禁止指令重排序优化
    companion object {
        @Volatile
        private var instance: OrderRepository? = null

        // 双重校验锁单例模式
        fun getInstance(): OrderRepository {
            // The unlocked check skips synchronization once the instance exists; the second check
            // inside the lock stops two threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = OrderRepository()
                    }
                }
            }
            // Both checks ensure instance is set before this line, so the cast does not fail.
            return instance as OrderRepository
        }

        fun getUserId(): Long {
            val user = UserCache.getInstance().queryUser()
            // With no cached user this returns 0, so red packet and order list requests are still
            // sent, carrying user id 0.
            return if (user == null) {
                0
            } else user.userId
        }
    }

    /**
     * 获取订单详情
     */
    fun getOrderDetail(orderId: Long): Detailing<Order> {
        // orderId is passed twice: once as the request's own field used by the service call, once
        // as the base class parameter.
        return OrderDetailRequest(orderId, orderId).execute()
    }

    /**
     * 删除订单
     */
    fun deleteOrder(orderId: Long): Detailing<BaseResult> {
        return DeleteOrderRequest(orderId, orderId).execute()
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderId: Long): Detailing<BaseResult> {
        return CancelOrderRequest(orderId, orderId).execute()
    }

    /**
     * 确认订单
     */
    fun acknowledgeOrder(orderId: Long): Detailing<BaseResult> {
        return AcknowledgeOrderRequest(orderId, orderId).execute()
    }

    /**
     * 创建订单
     *
     * @param order SaveOrderReq
     */
    fun saveOrder(order: SaveOrderReq): Detailing<Order> {
        // The same SaveOrderReq fills both the field that saveOrder sends and the base parameter.
        return SaveOrderRequest(order, order).execute()
    }

    /**
     * my order
     */
    fun getOrderList(
        storeId: Long?, status: Int,
        pageSize: Int
    ): Listing<Order> {

        // The first three arguments fill private fields; the last four become ListRequestP4's p1
        // to p4, with the current user id as p1. This calls request() rather than execute() and
        // returns a Listing.
        return OrderListRequest(
            storeId, status, pageSize,
            getUserId(), storeId, status, pageSize
        ).request()
    }

    /**
     * 红包数据
     */

    fun getRecommendRedPacket(params: RedPacketReq): Detailing<RedPacket> {
        return RecommendRedPacketRequest(params, getUserId()).execute()
    }

    /**
     * 下单页可用红包
     */
    fun getAvailableRedPacket(params: RedPacketReq): Detailing<List<RedPacket>> {
        return AvailableRedPacketRequest(params, getUserId()).execute()
    }

    /**
     * 对订单进行支付，获取支付信息
     */
    fun getPayInfo(orderId: Long, payType: Int): Detailing<PayInfo> {
        // orderId and payType are each given twice; the service call reads the base copies p1 and
        // p2.
        return PayInfoRequest(
            orderId,
            payType,
            orderId,
            payType
        )
            .execute()
    }

    /**
     * 对订单进行支付，获取支付结果
     */
    fun getPayResult(orderId: Long, payType: Int): Detailing<BaseResult> {
        return PayResultRequest(
            orderId,
            payType,
            orderId,
            payType
        )
            .execute()
    }

    /**
     * 获取下单信息
     */
    fun getOrderInfo(req: SaveOrderReq): Detailing<Order> {
        return OrderInfoRequest(req, req).execute()
    }

    /**
     * 订单二维码
     */
    fun getOrderQrCodeInfo(orderId: Long): Detailing<OrderQrCodeInfo> {
        // Unlike getUserId, a missing user gives a null userId rather than 0, and that null
        // reaches getOrderQrCode.
        val user = UserCache.getInstance().queryUser()
        val userId = user?.userId
        return OrderQrCodeInfoRequest(orderId,userId,orderId).execute()
    }

    /**
     * 获取订单二维码结果
     */
    fun getOrderQrCodeResult(orderId: Long):Detailing<Int> {
        val user = UserCache.getInstance().queryUser()
        val userId = user?.userId
        // As in getOrderQrCodeInfo, a missing user is sent as null.
        return OrderQrCodeResultRequest(orderId,userId,orderId).execute()
    }

}
