/*
 * Declares Retrofit endpoints for common backend calls, each returning an RxJava Observable that
 * performs the request when subscribed. Most map to fixed paths under common/. The two string
 * requests instead take a caller-given relative path and return the raw response body as a String.
 */
package com.bratatro.yue.api

import com.bratatro.yue.data.model.Address
import com.bratatro.yue.data.model.Agreement
import com.bratatro.yue.data.model.Home
import com.bratatro.yue.data.model.ServiceCity

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 常用的api接口
 */
interface CommonService {

    @GET("common/getAddressByLngAndLat")
    fun getAddressByLatLon(@Query("longitude") longitude: Double, @Query("latitude") latitude: Double): Observable<Address>

    @GET("common/serviceCities")
    fun getServiceCities(): Observable<List<ServiceCity>>

    /**
     * Multipart form: each element of files is sent as its own part of one request, and the
     * response is read as a list of strings.
     */
    @Multipart
    @POST("common/multiFileUpload")
    fun uploadFile(@Part files: List<MultipartBody.Part>): Observable<List<String>>

    @GET("common/homePage")
    fun getHomePage(): Observable<Home>
    /**
     * The caller's url fills {url} relative to the base URL, its slashes kept, and params are sent
     * as query pairs.
     */
    @GET("{url}")
    fun stringRequest(@Path(value = "url", encoded = true) url: String, @QueryMap params: Map<String, String>): Observable<String>

    /**
     * Encodes the path the same way as stringRequest, but params go in the request body through
     * the configured converter instead of the query.
     */
    @POST("{url}")
    fun stringRequestPost(@Path(value = "url", encoded = true) url: String, @Body params: Map<String, String>): Observable<String>

    /**
     * type is placed into the path, e.g. type 2 requests common/agreement/2.
     */
    @GET("common/agreement/{type}")
    fun getAgreement(@Path("type") type: Int): Observable<Agreement>
}
