/*
 * Declares the Retrofit endpoints for orders, payment and red packets. An order is priced first
 * with getOrderInfo and then saved with saveOrder, and both take a SaveOrderReq. Payment gets its
 * data from getPayInfo and then asks getPayStatus with the same orderId and payType. The red
 * packet calls send the goods lines in RedPacketReq as the body and the user as a query parameter.
 */
package com.bratatro.yue.api

import com.bratatro.yue.data.model.Order
import com.bratatro.yue.data.model.OrderQrCodeInfo
import com.bratatro.yue.data.model.PayInfo
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.request.RedPacketReq
import com.bratatro.yue.data.model.request.SaveOrderReq
import com.bratatro.yue.request.BaseResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 订单、支付、红包接口
 */
interface OrderService {

    /** The order preview: prices the goods, saves nothing. */
    @POST("order/getOrderInfo")
    fun getOrderInfo(@Body req: SaveOrderReq): Observable<Order>

    /**
     * Takes the same request as the preview. Here paymentAmount and paperId, which are null in the
     * preview, carry the amount to pay and the chosen red packet.
     */
    @POST("order/saveOrder")
    fun saveOrder(@Body req: SaveOrderReq): Observable<Order>

    @GET("order/getOrderDetail")
    fun getOrderDetail(@Query("orderId") orderId: Long): Observable<Order>

    /** status: 0 all, 1 unpaid, 2 paid and not used, 3 cancelled or refunded. */
    @GET("order/getOrderList")
    fun getOrderList(
        @Query("userId") userId: Long,
        @Query("storeId") storeId: Long?,
        @Query("status") status: Int,
        @Query("pageSize") pageSize: Int,
        @Query("pageNo") pageNo: Long?
    ): Observable<List<Order>>

    /**
     * The method is POST but orderId goes in the query string and no body is sent; the same holds
     * for deleteOrder and acknowledgeOrder.
     */
    @POST("order/cancelOrder")
    fun cancelOrder(@Query("orderId") orderId: Long): Observable<BaseResult>

    @POST("order/deleteOrder")
    fun deleteOrder(@Query("orderId") orderId: Long): Observable<BaseResult>

    @POST("order/acknowledgeOrder")
    fun acknowledgeOrder(@Query("orderId") orderId: Long): Observable<BaseResult>

    /** payType 1 Alipay, 2 WeChat. */
    @GET("order/getPayInfo")
    fun getPayInfo(@Query("orderId") orderId: Long, @Query("payType") payType: Int): Observable<PayInfo>

    /**
     * Takes the payType used in getPayInfo and answers with a BaseResult, not with data.
     */
    @GET("order/getPayStatus")
    fun getPayStatus(@Query("orderId") orderId: Long, @Query("payType") payType: Int): Observable<BaseResult>

    /** The best red packet for these goods; no data when none. */
    @POST("order/getRecommendRedPacket")
    fun getRecommendRedPacket(@Query("userId") userId: Long, @Body req: RedPacketReq): Observable<RedPacket>

    /**
     * Lists every red packet usable on these goods; getRecommendRedPacket returns only a single
     * one.
     */
    @POST("order/getAvailableRedPacket")
    fun getAvailableRedPacket(@Query("userId") userId: Long, @Body req: RedPacketReq): Observable<List<RedPacket>>

    /**
     * userId may be null, in which case Retrofit leaves it out of the query.
     */
    @GET("order/getOrderQrCode")
    fun getOrderQrCode(@Query("userId") userId: Long?, @Query("orderId") orderId: Long): Observable<OrderQrCodeInfo>

    /** data is the order's status. */
    @GET("order/getQrCodeResult")
    fun getQrCodeResult(@Query("userId") userId: Long?, @Query("orderId") orderId: Long): Observable<Int>
}
