/*
 * Sends an SMS request with a caller-supplied parameter map and exposes progress and the server's
 * reply through two LiveData fields. Each call stores its map, sets the state to loading and sends
 * the request on the IO scheduler. On the main thread it then sets success and the result, or an
 * error. Every call returns the one Detailing object created when the class is constructed.
 */
package com.bratatro.yue.data.remote

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.bratatro.yue.api.UserService
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SendSmsRequest {
    private val resultLiveData =
        MutableLiveData<BaseResult>()
    private val networkState =
        MutableLiveData<NetworkState>()
    /**
     * The reference to the caller's map is kept as it is, so any later change to that map also
     * changes what a retry sends.
     */
    private var paramsMap: Map<String, String>? = null

    @SuppressLint("CheckResult")
    fun requestSendSms(paramsMap: Map<String, String>) : Detailing<BaseResult> {
        this.paramsMap = paramsMap
        // This must be called on the main thread, because setValue runs before any scheduler
        // switch.
        networkState.value = NetworkState.loading()
        val service = RetrofitHelper.retrofit.create(UserService::class.java)
        service.sendSms(paramsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    networkState.value = NetworkState.success()
                    resultLiveData.value = result
                },
                { throwable ->
                    networkState.value =
                        NetworkState.error(
                            throwable
                        )
                }
            )

        // This returns the same instance on every call. Because Kotlin runs property initializers
        // in declaration order, the two LiveData fields above already exist when detailing is
        // built.
        return detailing
    }

    // Retry re-sends with the last parameters, if any request was made
    var detailing = Detailing(
        resultLiveData,
        networkState
    ) {
        paramsMap?.let { requestSendSms(it) }
    }
}
