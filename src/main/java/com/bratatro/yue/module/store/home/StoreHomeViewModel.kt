/*
 * Backs the store home screen: each request method asks GoodsRepository for a Detailing and posts
 * it into a private MutableLiveData, and paired switchMap views expose that Detailing's data and
 * NetworkState streams. There are five private sources, and each feeds one data view and one state
 * view through the selector objects. A new post points both views at the new Detailing's streams
 * and drops the old ones. postValue delivers on the main thread, so these methods may be called
 * from any thread, but when two posts arrive before delivery only the last one is kept.
 */
package com.bratatro.yue.module.store.home

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.GrabCardResult
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.request.BaseResult

class StoreHomeViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = GoodsRepository.getInstance()

    private val result = MutableLiveData<Detailing<Store>>()
    val resultData = Transformations.switchMap(this.result, StoreSelector)
    val networkState = Transformations.switchMap(this.result, StoreStateSelector)

    private val couponResult = MutableLiveData<Detailing<List<DiscountCard>>>()
    val couponList = Transformations.switchMap(this.couponResult, CardListSelector)
    val couponNetworkState = Transformations.switchMap(this.couponResult, CardListStateSelector)

    private val couponExistResult = MutableLiveData<Detailing<DiscountCard>>()
    val couponExist = Transformations.switchMap(this.couponExistResult, DiscountCardSelector)
    val couponExistNetworkState = Transformations.switchMap(this.couponExistResult, CardStateSelector)

    private val grabCardResult = MutableLiveData<Detailing<GrabCardResult>>()
    val grabCard = Transformations.switchMap(this.grabCardResult, GrabCardSelector)
    val grabCardNetworkState = Transformations.switchMap(this.grabCardResult, GrabCardStateSelector)

    private val likeResult = MutableLiveData<Detailing<BaseResult>>()
    val likeResultData = Transformations.switchMap(this.likeResult, LikeResultSelector)
    val likeNetworkState = Transformations.switchMap(this.likeResult, LikeStateSelector)

    fun requestStoreHomeInfo(storeId: Long) {
        this.result.postValue(this.repository.getStoreHomeInfo(storeId))
    }

    fun requestDiscountCardList(useDate: Long, storeId: Long) {
        this.couponResult.postValue(this.repository.getDiscountCardList(useDate, storeId))
    }

    /**
     * With no user, nothing is posted, so couponExist and its state view keep whatever value they
     * last held.
     */
    fun requestDiscountCardExist(storeId: Long) {
        // Only checked while a user is logged in
        if (UserCache.getInstance().queryUser() != null) {
            this.couponExistResult.postValue(this.repository.getDiscountCardExist(storeId))
        }
    }

    fun grabCard(storeDiscountId: Long) {
        this.grabCardResult.postValue(this.repository.grabCard(storeDiscountId))
    }

    /**
     * This shares grabCardResult with grabCard, so observers of the grabCard view cannot tell
     * which of the two calls produced the latest result.
     */
    fun changeCard(storeDiscountId: Long) {
        this.grabCardResult.postValue(this.repository.changeCard(storeDiscountId))
    }

    // 1 adds the store to the collection, 0 removes it
    fun addCollection(storeId: Long) {
        this.likeResult.postValue(this.repository.addOrDeleteCollection(storeId, 1))
    }

    /**
     * This posts into the same likeResult as addCollection, so the latest post wins for both like
     * views.
     */
    fun deleteCollection(storeId: Long) {
        this.likeResult.postValue(this.repository.addOrDeleteCollection(storeId, 0))
    }


}
