/*
 * Loads one goods item by id and exposes it as two LiveData streams. requestGoodsDetail puts the
 * repository's Detailing into goodsResult, and both public streams switchMap onto that result's
 * data and networkState, so each new request drops the previous request's streams.
 */
package com.bratatro.yue.module.store.goods

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.repository.NetworkState

class GoodsDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: GoodsRepository = GoodsRepository.getInstance()

    private val goodsResult = MutableLiveData<Detailing<Goods>>()

    val goodsResultData: LiveData<Goods> = Transformations.switchMap(goodsResult) { it.data }
    val goodsResultnetworkState: LiveData<NetworkState> = Transformations.switchMap(goodsResult) { it.networkState }

    fun requestGoodsDetail(goodsId: Long) {
        goodsResult.value = repository.goodsDetail(goodsId)
    }


}
