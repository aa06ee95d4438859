/*
 * Exposes order work from OrderRepository to the UI as LiveData: red packets, order info, payment
 * info and result, detail, confirm, cancel, delete and save. Each request method calls the
 * repository and puts the returned Detailing into a private MutableLiveData trigger. The matching
 * public pair of properties uses switchMap to follow that Detailing's status and data LiveData.
 * Observers subscribe once to the public properties and get the results of the latest request for
 * that operation. Request methods assign value directly, so they must be called on the main
 * thread.
 */
package com.bratatro.yue.module.order.orderdetail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.data.model.PayInfo
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.request.RedPacketReq
import com.bratatro.yue.data.model.request.SaveOrderReq
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.OrderRepository
import com.bratatro.yue.request.BaseResult

class OrderDetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository is obtained through getInstance only when a request method first uses it, not
     * when the view model is constructed.
     */
    private val repository: OrderRepository by lazy { OrderRepository.getInstance() }

    private val availableRedPacketPost = MutableLiveData<Detailing<List<RedPacket>>>()
    /**
     * switchMap drops the previous source whenever a new Detailing is posted, so a second
     * requestAvailableRedPacket call stops forwarding the first call's status and data, even if it
     * is still pending.
     */
    val availableRedPacketStatus = Transformations.switchMap(availableRedPacketPost) { it.status }
    /**
     * Nothing is emitted here until requestAvailableRedPacket has posted a value, since switchMap
     * has no source before then.
     */
    val availableRedPacket = Transformations.switchMap(availableRedPacketPost) { it.data }
    private val recommendRedPacketPost = MutableLiveData<Detailing<RedPacket>>()
    val recommendRedPacketStatus = Transformations.switchMap(recommendRedPacketPost) { it.status }
    val recommendRedPacket = Transformations.switchMap(recommendRedPacketPost) { it.data }

    private val infoPost = MutableLiveData<Detailing<Order>>()
    val infoStatus = Transformations.switchMap(infoPost) { it.status }
    val info = Transformations.switchMap(infoPost) { it.data }
    private val payPost = MutableLiveData<Detailing<PayInfo>>()
    val payStatus = Transformations.switchMap(payPost) { it.status }
    val pay = Transformations.switchMap(payPost) { it.data }
    private val payResultPost = MutableLiveData<Detailing<BaseResult>>()
    val payResultStatus = Transformations.switchMap(payResultPost) { it.status }
    val payResult = Transformations.switchMap(payResultPost) { it.data }

    /**
     * Detail, confirm, cancel and delete each keep their own trigger, so the result of one order
     * action never reaches another action's observers.
     */
    private val detailPost = MutableLiveData<Detailing<Order>>()
    val detailStatus = Transformations.switchMap(detailPost) { it.status }
    val detail = Transformations.switchMap(detailPost) { it.data }
    private val confirmPost = MutableLiveData<Detailing<BaseResult>>()
    val confirmStatus = Transformations.switchMap(confirmPost) { it.status }
    val confirm = Transformations.switchMap(confirmPost) { it.data }
    private val cancelPost = MutableLiveData<Detailing<BaseResult>>()
    val cancelStatus = Transformations.switchMap(cancelPost) { it.status }
    val cancel = Transformations.switchMap(cancelPost) { it.data }
    private val deletePost = MutableLiveData<Detailing<BaseResult>>()
    val deleteStatus = Transformations.switchMap(deletePost) { it.status }
    val delete = Transformations.switchMap(deletePost) { it.data }

    private val saveOrderPost = MutableLiveData<Detailing<Order>>()
    val saveOrderStatus = Transformations.switchMap(saveOrderPost) { it.status }
    val saveOrder = Transformations.switchMap(saveOrderPost) { it.data }

    fun requestRecommendRedPacket(params: RedPacketReq) {
        recommendRedPacketPost.value = repository.getRecommendRedPacket(params)
    }

    fun requestAvailableRedPacket(params: RedPacketReq) {
        availableRedPacketPost.value = repository.getAvailableRedPacket(params)
    }

    fun requestOrderInfo(params: SaveOrderReq) {
        infoPost.value = repository.getOrderInfo(params)
    }

    /**
     * orderId and payType go straight to the repository, and no check is made here on their
     * values.
     */
    fun requestPayInfo(orderId: Long, payType: Int) {
        payPost.value = repository.getPayInfo(orderId, payType)
    }

    /**
     * Kept apart from payPost so fetching pay info and checking the pay result can be observed
     * independently.
     */
    fun requestPayResult(orderId: Long, payType: Int) {
        payResultPost.value = repository.getPayResult(orderId, payType)
    }

    fun requestDetail(orderId: Long) {
        detailPost.value = repository.getOrderDetail(orderId)
    }

    fun requestConfirm(orderId: Long) {
        confirmPost.value = repository.acknowledgeOrder(orderId)
    }

    fun requestCancel(orderId: Long) {
        cancelPost.value = repository.cancelOrder(orderId)
    }

    fun requestDelete(orderId: Long) {
        deletePost.value = repository.deleteOrder(orderId)
    }

    /**
     * Takes the same SaveOrderReq type as requestOrderInfo but posts to saveOrderPost, so its
     * Order result arrives on saveOrder rather than info.
     */
    fun requestSaveOrder(params: SaveOrderReq) {
        saveOrderPost.value = repository.saveOrder(params)
    }
}
