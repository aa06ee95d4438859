/*
 * Base for requests that publish their result and network state through LiveData. execute posts
 * loading, builds an Observable from createRequest using the params map, and subscribes to it.
 * subscribeRequest runs the work on the IO scheduler and delivers on the main thread, setting
 * success and then the result, or error.
 */
package com.bratatro.yue.request.base

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class InfoRequest<R> {
    val networkState = MutableLiveData<NetworkState>()
    private val resultLiveData = MutableLiveData<R>()
    /**
     * The lambda calls execute() on this instance, so a retry through detailing runs any subclass
     * override.
     */
    val detailing = Detailing(resultLiveData, networkState, { execute() })

    private var paramsMap: MutableMap<String, Any>? = null

    constructor() {
    }

    constructor(paramsMap: MutableMap<String, Any>) {
        this.paramsMap = paramsMap
    }

    open fun createRequest(params: MutableMap<String, Any>): Observable<R>? {
        return null
    }

    @SuppressLint("CheckResult")
    open fun execute(): Detailing<R> {
        networkState.value = NetworkState.loading()
        // With the no-argument constructor paramsMap stays null, so this execute posts loading but
        // sends nothing.
        paramsMap?.let {
            createRequest(it)?.let {
                subscribeRequest(it)
            }
        }
        return detailing
    }

    @SuppressLint("CheckResult")
    fun subscribeRequest(request: Observable<R>) {
        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success is posted before the result, so state observers run before result
                    // observers.
                    networkState.value = NetworkState.success()
                    resultLiveData.value = it
                }, {
                    networkState.value = NetworkState.error(it)
                })
    }

}
