/*
 * Loads the user's collected stores and removes stores from the collection, exposing both as
 * LiveData. Each request stores a new Listing or Detailing, and switchMap re-points the public
 * LiveData at that object's streams, so observers keep one subscription across requests.
 */
package com.bratatro.yue.module.mine.collection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.Status
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.BaseResult

class CollectionViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Repositories are fetched only when the delegated properties below are first read.
     */
    private val userRepositoryLazy = lazy {
        UserRepository.getInstance()
    }
    private val goodsRepositoryLazy = lazy {
        GoodsRepository.getInstance()
    }
    private val userRepository by userRepositoryLazy
    private val goodsRepository by goodsRepositoryLazy

    private val result = MutableLiveData<Listing<Store>>()
    /**
     * Until requestList runs, result holds no value, so these three emit nothing.
     */
    val netStatus: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    val refreshStatus: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }
    val resultStore: LiveData<List<Store>> = Transformations.switchMap(result) { it.pagedList }


    fun requestList(longitude: Double?, latitude: Double?) {
        result.value = userRepository.collectionList(longitude, latitude)
    }

    /**
     * Does nothing before requestList has set a Listing, or when that Listing has no loadMore.
     */
    fun loadMoreList() {
        val listing = result.value
        listing?.loadMore?.invoke()
    }

    private val likeResult = MutableLiveData<Detailing<BaseResult>>()

    val likeResultData = Transformations.switchMap(likeResult) { it.resultData }

    val likeNetworkState = Transformations.switchMap(likeResult) { it.networkState }

    /**
     * Each call replaces likeResult, so likeResultData and likeNetworkState follow only the newest
     * request.
     */
    fun deleteCollection(storeId: Long) {
        likeResult.value = goodsRepository.addOrDeleteCollection(
            storeId,
            0
        )// 0: 取消收藏
    }
}
