/*
 * Gives the app one shared entry point for common server calls: address lookup, home page, service
 * cities, agreement text and file upload. Each fetch wraps a Retrofit CommonService call in an
 * anonymous InfoRequestP1 or InfoRequestP2 subclass. The subclass's createRequest builds the
 * Observable, and execute() turns it into the returned Detailing. Upload is handed to
 * UploadRequest.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.CommonService
import com.bratatro.yue.data.model.Address
import com.bratatro.yue.data.model.Agreement
import com.bratatro.yue.data.model.Home
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.data.remote.UploadRequest
import com.bratatro.yue.request.base.InfoRequestP1
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.Observable
import java.io.File

class CommonRepository private constructor(){

    companion object {

        @Volatile
        private var instance: CommonRepository? = null

        fun getInstance(): CommonRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance =
                            CommonRepository()
                    }
                }
            }
            // Non-null here because each path above either found or assigned an instance.
            return instance!!
        }

    }

    /**
     * 根据经纬度取地址位置
     */
    fun getAddress(longitude: Double, latitude: Double): Detailing<Address>{
        // getAddressByLatLon takes longitude first, matching this method's parameter order.
        return object : InfoRequestP2<Address, Double, Double>(longitude, latitude){
            override fun createRequest(): Observable<Address> =
                RetrofitHelper.retrofit.create(CommonService::class.java).getAddressByLatLon(longitude, latitude)
        }.execute()
    }

    /**
     * 获取首页信息
     */
    fun getHomePage(): Detailing<Home> {
        // The 0 is only a placeholder parameter; createRequest does not read it, as for
        // getServiceCity.
        return object : InfoRequestP1<Home, Int>(0){
            override fun createRequest(): Observable<Home> =
                RetrofitHelper.retrofit.create(CommonService::class.java).getHomePage()
        }.execute()
    }

    /**
     * 获取服务城市
     */
    fun getServiceCity(): Detailing<List<ServiceCity>> {
        return object : InfoRequestP1<List<ServiceCity>, Int>(0){
            override fun createRequest(): Observable<List<ServiceCity>> =
                RetrofitHelper.retrofit.create(CommonService::class.java).getServiceCities()
        }.execute()
    }


    /**
     * 获取公共信息
     */
    fun requestAgreement(type: Int): Detailing<Agreement> {
        return object : InfoRequestP1<Agreement, Int>(type){
            override fun createRequest(): Observable<Agreement> =
                RetrofitHelper.retrofit.create(CommonService::class.java).getAgreement(p1!!)
        }.execute()
    }


    /**
     * 文件上传
     */
    fun uploadFile(fileType: String, files: List<File>): Detailing<List<String>> {
        return UploadRequest().requestUpload(fileType, files)
    }

}
