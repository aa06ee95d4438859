/*
 * Sends a set-password request with a caller-supplied parameter map and reports the outcome
 * through two LiveData fields. A call stores the map, marks the state as loading and sends the
 * request on the IO scheduler. On the main thread it then sets success and the response, or an
 * error that carries the throwable. Every call returns the single Detailing created at
 * construction.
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

class SetPwdRequest {

    private val resultLiveData =
        MutableLiveData<BaseResult>()
    private val networkState =
        MutableLiveData<NetworkState>()
    /**
     * The caller's mutable map is stored by reference, so edits the caller makes after the call
     * change what a retry sends.
     */
    private var paramsMap: MutableMap<String, Any>? = null

    @SuppressLint("CheckResult")
    fun requestSetPwd(paramsMap: MutableMap<String, Any>) : Detailing<BaseResult>  {
        this.paramsMap = paramsMap
        // setValue runs on the caller's thread, so requestSetPwd must be called from the main
        // thread.
        networkState.value = NetworkState.loading()
        val service = RetrofitHelper.retrofit.create(UserService::class.java)
        service.setPwd(paramsMap)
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

        // The same Detailing is returned every time. It is safe to build it after resultLiveData
        // and networkState because those are declared above it and initialize first.
        return detailing
    }

    // Retry re-sends with the last parameters, if any request was made
    var detailing = Detailing(
        resultLiveData,
        networkState
    ) {
        paramsMap?.let {
            requestSetPwd(it)
        }
    }

}
