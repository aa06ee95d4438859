/*
 * Declares the Retrofit endpoints for sign-in by code or password, passwords, profile edits,
 * sign-out, the profile page, red packets and collected stores. The POST methods take loose maps
 * whose keys, listed above each method, become the body. The type values are strings for sendSms
 * and the register calls, but numbers for updateUserInfo. Only the register calls answer with a
 * User; the other writes answer with a BaseResult.
 */
package com.bratatro.yue.api

import com.bratatro.yue.data.model.Mine
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.User
import com.bratatro.yue.request.BaseResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用户接口
 */
interface UserService {

    /** Body {phone, type}: type "2" login, "3" change password. */
    @POST("user/sendSms")
    fun sendSms(@Body params: Map<String, String>): Observable<BaseResult>

    /** Body {phone, code, type:"0"}. */
    @POST("user/registerByCode")
    fun registerByCode(@Body params: MutableMap<String, Any>): Observable<User>

    /** Body {phone, password, type:"0"}. */
    @POST("user/registerByPassword")
    fun registerByPassword(@Body params: MutableMap<String, Any>): Observable<User>

    /** Body {userId, password}. */
    @POST("user/setPwd")
    fun setPwd(@Body params: MutableMap<String, Any>): Observable<BaseResult>

    /** Body {userId, password, code}. */
    @POST("user/changePwd")
    fun changePwd(@Body params: HashMap<String, Any>): Observable<BaseResult>

    /** Body {userId, type:0, nickName} or {userId, type:1, avatar}. */
    @POST("user/updateUserInfo")
    fun updateUserInfo(@Body params: HashMap<String, Any>): Observable<BaseResult>

    /**
     * The token goes in the query string, not in the body.
     */
    @POST("user/exitLogin")
    fun exitLogin(@Query("token") token: String): Observable<BaseResult>

    @GET("user/getMineInfo")
    fun getMineInfo(@Query("userId") userId: Long): Observable<Mine>

    /** type 1 usable, 0 used or expired. */
    @GET("user/getRedPacket")
    fun getRedPacket(@Query("userId") userId: Long, @Query("type") type: Int): Observable<List<RedPacket>>

    /** pageId: the collectionId of the last store loaded, null for the first page. */
    @GET("user/collectionList")
    fun collectionList(
        @Query("pageId") pageId: Long?,
        @Query("userId") userId: Long?,
        @Query("longitude") longitude: Double?,
        @Query("latitude") latitude: Double?
    ): Observable<List<Store>>
}
