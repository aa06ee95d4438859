/*
 * Exposes a single shared repository that turns store, goods, coupon, collection and ticket
 * queries into request objects and hands back their result wrappers. Each public method packs its
 * arguments either as typed positional values P1/P2 for InfoRequestP1/InfoRequestP2 subclasses or
 * into a map for InfoRequest subclasses. It then calls execute(), or request() for the paged store
 * search. Each private request class overrides createRequest, creating a GoodsService through
 * RetrofitHelper on every call and mapping its stored parameters onto one endpoint; when that
 * happens is up to the base classes. User-dependent calls read the current user from UserCache at
 * call time rather than caching it here.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.GoodsService
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.GrabCardResult
import com.bratatro.yue.data.model.GrabTicket
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.StoreMenu
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.request.base.ListRequestP5
import com.bratatro.yue.request.base.InfoRequest
import com.bratatro.yue.request.base.InfoRequestP1
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable

/**
 * 商品相关仓库
 * 
 * 使用单例模式
 */
class GoodsRepository private constructor() {
    
    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to other threads' unlocked
         * first read, which the double-checked getInstance relies on.
         */
        @Volatile
        private var instance: GoodsRepository? = null
        
        /**
         * Returns the cached user's id, or 0 when UserCache yields no user.
         */
        fun getUserId(): Long {
            val user = UserCache.getInstance().queryUser()
            return user?.userId ?: 0
        }
        
        /**
         * 获取单例实例
         * Double-Check Locking 确保线程安全
         */
        fun getInstance(): GoodsRepository {
            // The unlocked check skips synchronization once the instance exists. The second check
            // inside the lock stops two threads that both saw null from each creating a
            // repository. The lock is the companion object.
            return instance ?: synchronized(this) {
                instance ?: GoodsRepository().also { instance = it }
            }
        }
    }

    /**
     * 获取店铺首页信息
     */
    fun getStoreHomeInfo(storeId: Long): Detailing<Store> {
        // storeId is passed twice: the first copy is kept as a property, the second becomes P1.
        // The user id stays nullable here and goes in as P2 unchanged, unlike
        // addOrDeleteCollection, which substitutes 0L.
        return StoreHomeInfoRequest(storeId,storeId,UserCache.getInstance().queryUser()?.userId).execute()
    }

    /**
     * 判断是否存在优惠券
     */
    fun getDiscountCardExist(storeId: Long): Detailing<DiscountCard> {
        return DiscountCardExistRequest(storeId,storeId).execute()
    }

    /**
     * 获取优惠券列表
     */
    fun getDiscountCardList(useDate: Long, storeId: Long): Detailing<List<DiscountCard>> {
        // Both values are Long, so order matters and the compiler won't catch a swap: useDate must
        // be P1 and storeId P2, matching getCouponList(p1, p2).
        return DiscountCardListRequest(useDate,storeId,useDate,storeId).execute()
    }

    /**
     * 领取优惠券
     */
    fun grabCard(storeDiscountId: Long): Detailing<GrabCardResult> {
        // Only this map reaches the endpoint. It holds the single key storeDiscountId, while the
        // id given as the first constructor argument is just kept as discountId.
        val param = HashMap<String, Any>()
        param["storeDiscountId"] = storeDiscountId
        return GrabCardRequest(storeDiscountId,param).execute()
    }

    /**
     * 置换优惠券
     */
    fun changeCard(storeDiscountId: Long): Detailing<GrabCardResult> {
        // Same shape as grabCard; only the GoodsService endpoint called by ChangeCardRequest
        // differs.
        val param = HashMap<String, Any>()
        param["storeDiscountId"] = storeDiscountId
        return ChangeCardRequest(storeDiscountId,param).execute()
    }

    /**
     * 店铺首页商品列表
     */
    fun storeHomeGoodsList(storeId: Long): Detailing<List<StoreMenu>> {
        return StoreHomeGoodsListRequest(storeId,storeId).execute()
    }

    /**
     * 商品详情
     */
    fun goodsDetail(goodsId: Long): Detailing<Goods> {
        return GoodsDetailRequest(goodsId,goodsId).execute()
    }

    /**
     * 爆款精选（店铺级别）
     */
    fun getMustGoodsList(storeId: Long): Detailing<List<Goods>> {
        return MustGoodsListRequest(storeId,storeId).execute()
    }

    /**
     * 收藏店铺/取消收藏店铺
     */
    fun addOrDeleteCollection(storeId: Long, type: Int): Detailing<BaseResult> {
        // LinkedHashMap keeps the insertion order userId, storeId, type. With no cached user,
        // userId is sent as 0L, and type is forwarded without any check on its value.
        val param = LinkedHashMap<String, Any>()
        param["userId"] = UserCache.getInstance().queryUser()?.userId ?: 0L
        param["storeId"] = storeId
        param["type"] = type
        return AddOrDeleteCollectionRequest(storeId,type,param).execute()
    }

    /**
     * 特色好店列表
     */
    fun getFeatureStores(cityId:Long): Detailing<List<Store>> {
        // Both copies carry the same city id, so FeatureStoresRequest reading cityId instead of p1
        // sends the same value.
        return FeatureStoresRequest(cityId,cityId).execute()
    }

    /**
     * 搜索店铺列表
     */
    fun searchStores(
        cityId: Long?,
        storeName: String?,
        longitude: Double?,
        latitude: Double?,
        pageSize: Int = 10
    ): Listing<Store> {
        // 1. 创建 Request
        // 我们在这里把参数都绑定进去
        val request = SearchStoresRequest(cityId,storeName,longitude,latitude,pageSize)

        // 2. 执行加载
        return request.request()
    }
    /**
     * 获取抢购票据列表
     */
    fun getGrabTicket(): Detailing<List<GrabTicket>> {
        // The ticket list endpoint takes no arguments, so null is supplied only to satisfy the
        // Int? P1 slot of the base class.
        return GrabTicketRequest(null).execute()
    }

    /**
     * 店铺首页信息
     */
    private class StoreHomeInfoRequest(
        val storeId: Long,
        storeIdValue: Long, // 使用不同的变量名来避免混淆
        userId: Long?
    ) : InfoRequestP2<Store, Long, Long>( storeIdValue, userId) { // P1 and P2
        /**
         * A new GoodsService is created on every call. p1!! throws only if the base class holds
         * null, whereas getStoreHomeInfo always passes a non-null Long. p2 may be null and is
         * forwarded as is.
         */
        override fun createRequest(): Observable<Store> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            // 注意：这里 P1 的值其实是 storeId, P2 的值是 userId
            return api.getStoreHomeInfo(p1!!, p2)
        }
    }

    /**
     * 判断是否存在优惠券
     */
    private class DiscountCardExistRequest(
        val storeId: Long,
        storeIdValue: Long // P1
    ) : InfoRequestP1<DiscountCard, Long>(storeIdValue) {
        override fun createRequest(): Observable<DiscountCard> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            // 注意：这里传入的是 P1 (storeId)
            return api.getCouponExist(p1!!)
        }
    }

    /**
     * 获取优惠券列表
     */
    private class DiscountCardListRequest(
        val useDate: Long,
        val storeId: Long,
        useDateValue: Long,    // P1
        storeIdValue: Long     // P2
    ) : InfoRequestP2<List<DiscountCard>, Long, Long>(useDateValue, storeIdValue) {
        /**
         * Both unwraps rely on the non-null Longs that getDiscountCardList passes in.
         */
        override fun createRequest(): Observable<List<DiscountCard>> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            // 注意：这里传入的是 P1 (useDate) 和 P2 (storeId)
            return api.getCouponList(p1!!, p2!!)
        }
    }

    /**
     * 领取优惠券
     */
    private class GrabCardRequest(
        val discountId: Long,
        params: MutableMap<String, Any>
    ) : InfoRequest<GrabCardResult>(params) {
        /**
         * This overrides the map-taking variant of createRequest and forwards the map it receives
         * unchanged, so any key added by the caller goes out with the request.
         */
        override fun createRequest(params: MutableMap<String, Any>): Observable<GrabCardResult> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.grabCard(params)
        }
    }

    /**
     * 置换优惠券
     */
    private class ChangeCardRequest(
        val discountId: Long,
        params: MutableMap<String, Any>
    ) : InfoRequest<GrabCardResult>(params) {
        override fun createRequest(params: MutableMap<String, Any>): Observable<GrabCardResult> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.changeCard(params)
        }
    }

    /**
     * 店铺首页商品列表
     */
    private class StoreHomeGoodsListRequest(
        val storeId: Long,
        storeIdValue:Long
    ) : InfoRequestP1<List<StoreMenu>, Long>(storeIdValue) {
        /**
         * p1 here is the inherited value set from storeIdValue; the storeId property is not read.
         */
        override fun createRequest(): Observable<List<StoreMenu>> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.storeHomeGoods(p1!!)
        }
    }

    /**
     * 商品详情
     */
    private class GoodsDetailRequest(
        val goodsId: Long,
        goodsIdValue:Long
    ) : InfoRequestP1<Goods,Long>(goodsIdValue) {
        /**
         * Same pattern as the other single-parameter requests: goodsIdValue becomes P1 and is
         * unwrapped for goodsDetail.
         */
        override fun createRequest(): Observable<Goods> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.goodsDetail(p1!!)
        }
    }

    /**
     * 爆款精选
     */
    private class MustGoodsListRequest(
        val storeId: Long,
        p1:Long
    ) : InfoRequestP1<List<Goods>, Long>(p1) {
        /**
         * Inside this function p1 resolves to the inherited property, not the constructor
         * parameter of the same name, because constructor parameters are visible only in
         * initializers.
         */
        override fun createRequest(): Observable<List<Goods>> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.storeMustGoods(p1!!)
        }
    }

    /**
     * 收藏店铺/取消收藏店铺
     */
    private class AddOrDeleteCollectionRequest(
        val storeId: Long,
        val type: Int,
        params: MutableMap<String, Any>
    ) : InfoRequest<BaseResult>(params) {
        /**
         * Forwards the userId/storeId/type map built by addOrDeleteCollection; the storeId and
         * type properties are not read here.
         */
        override fun createRequest(params: MutableMap<String, Any>): Observable<BaseResult> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.addOrDeleteCollection(params)
        }
    }

    /**
     * 特色好店列表
     */
    private class FeatureStoresRequest(
        val cityId: Long,
        p1: Long
    ) : InfoRequestP1<List<Store>, Long>(p1) {

        override fun createRequest(): Observable<List<Store>> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            // 直接使用 cityId 属性调用接口，而不是 p1
            return api.getFeatureStores(cityId)
        }
    }

    /**
     * 获取抢购票据列表
     */
    private class GrabTicketRequest(
        p1: Int?
    ) : InfoRequestP1<List<GrabTicket>, Int?>(p1) {
        /**
         * createRequest never reads p1, so the null supplied by getGrabTicket has no effect on
         * this call.
         */
        override fun createRequest(): Observable<List<GrabTicket>> {
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)
            return api.getGrabTicketsList()
        }
    }


    /**
     * 搜索店铺列表
     * 继承自 ListRequestP5
     */
    private class SearchStoresRequest(
        cityId: Long?,
        searchStr: String?,
        longitude: Double?,
        latitude: Double?,
        pageSize: Int
    ) : ListRequestP5<Store, Long?, String?, Double?, Double?, Int?>(
        cityId,
        searchStr,
        longitude,
        latitude,
        pageSize
    ) {

        /**
         * P1 to P4 may be null and are forwarded as is. pageSize comes from a non-null Int,
         * defaulting to 10, so p5!! does not throw unless the base class returns null.
         */
        override fun createRequest(): Observable<List<Store>> {
            // 1. 获取 Service
            val api = RetrofitHelper.getInstance().create(GoodsService::class.java)

            // 2. 调用 ListRequestP5 提供的方法获取参数
            return api.searchStores(
                p1,                 // cityId
                p2,                 // searchStr
                p3,                 // longitude
                p4,          // latitude
                p5!!,               // pageSize
                mapOf("pageNo" to lastPage!!)
            )
        }
    }
}
