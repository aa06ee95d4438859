/*
 * Declares the Retrofit endpoints for stores, their menus and goods, discount cards and
 * collections. Each method returns an RxJava Observable, and the request is made when that
 * Observable is subscribed. POST methods that take a map send it, through the converter, as the
 * request body; the keys are listed above each method. Query parameters typed as nullable are left
 * out of the URL when null, so those filters are optional.
 */
package com.bratatro.yue.api

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.GrabCardResult
import com.bratatro.yue.data.model.GrabTicket
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.StoreMenu
import com.bratatro.yue.request.BaseResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 店铺、商品、折扣卡接口
 */
interface GoodsService {

    /**
     * userId is nullable, so store info can be asked for without a user; Retrofit drops a null
     * query parameter.
     */
    @GET("goods/getStoreHomeInfo")
    fun getStoreHomeInfo(@Query("storeId") storeId: Long, @Query("userId") userId: Long?): Observable<Store>

    /** The card the user holds at the store; no data when none. */
    @GET("goods/getCouponExist")
    fun getCouponExist(@Query("storeId") storeId: Long): Observable<DiscountCard>

    @GET("goods/getCouponList")
    fun getCouponList(@Query("useDate") useDate: Long, @Query("storeId") storeId: Long): Observable<List<DiscountCard>>

    /** Body {storeDiscountId}. */
    @POST("goods/grabCard")
    fun grabCard(@Body params: MutableMap<String, Any>): Observable<GrabCardResult>

    /** Body {storeDiscountId}. */
    @POST("goods/changeCard")
    fun changeCard(@Body params: MutableMap<String, Any>): Observable<GrabCardResult>

    /**
     * The menus arrive with only menuGoods filled; GoodsCounter.calc later adds the stored cart
     * counts to each menu.
     */
    @GET("goods/storeHomeGoods")
    fun storeHomeGoods(@Query("storeId") storeId: Long): Observable<List<StoreMenu>>

    @GET("goods/goodsDetail")
    fun goodsDetail(@Query("goodsId") goodsId: Long): Observable<Goods>

    @GET("goods/storeMustGoods")
    fun storeMustGoods(@Query("storeId") storeId: Long): Observable<List<Goods>>

    /** Body {userId, storeId, type}: type 1 collects, 0 removes. */
    @POST("goods/addOrDeleteCollection")
    fun addOrDeleteCollection(@Body params: MutableMap<String, Any>): Observable<BaseResult>

    @GET("goods/getFeatureStores")
    fun getFeatureStores(@Query("cityId") cityId: Long): Observable<List<Store>>

    /** params carries the page: pageNo. */
    @GET("goods/searchStores")
    fun searchStores(
        @Query("cityId") cityId: Long?,
        @Query("storeName") storeName: String?,
        @Query("longitude") longitude: Double?,
        @Query("latitude") latitude: Double?,
        @Query("pageSize") pageSize: Int,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Observable<List<Store>>

    @GET("goods/getGrabTicketsList")
    fun getGrabTicketsList(): Observable<List<GrabTicket>>
}
