package com.bratatro.yue.module.order.coupon

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.OrderQrCodeInfo
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.OrderRepository

class CouponCodeViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: OrderRepository by lazy { OrderRepository.getInstance() }

    private val infoResult = MutableLiveData<Detailing<OrderQrCodeInfo>>()
    val info: LiveData<OrderQrCodeInfo> = Transformations.switchMap(infoResult) { it.data }
    val infoState: LiveData<NetworkState> = Transformations.switchMap(infoResult) { it.networkState }

    private val useResult = MutableLiveData<Detailing<Int>>()
    /**
     * 订单当前状态：1 待就餐（券码未使用），2 已使用
     */
    val orderStatus: LiveData<Int> = Transformations.switchMap(useResult) { it.data }

    fun requestInfo(orderId: Long) {
        infoResult.value = repository.getOrderQrCodeInfo(orderId)
    }

    fun requestResult(orderId: Long) {
        useResult.value = repository.getOrderQrCodeResult(orderId)
    }
}
