package com.bratatro.yue.module.order.orderlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.OrderRepository
import com.bratatro.yue.repository.Status

class OrderListViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: OrderRepository by lazy { OrderRepository.getInstance() }

    private val result = MutableLiveData<Listing<Order>>()
    val orders: LiveData<List<Order>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    /**
     * status：0 全部，1 待付款，2 待就餐，3 已取消（即标签页序号）
     */
    fun requestList(status: Int) {
        result.value = repository.getOrderList(null, status, PAGE_SIZE)
    }

    fun refresh() {
        result.value?.refresh?.invoke()
    }

    fun loadMore() {
        result.value?.loadMore?.invoke()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
