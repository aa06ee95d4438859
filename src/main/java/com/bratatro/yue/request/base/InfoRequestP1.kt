package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

abstract class InfoRequestP1<R, P1>(var p1: P1?) : InfoRequest<R>() {

    abstract fun createRequest(): Observable<R>

    override fun execute(): Detailing<R> {
        networkState.value = NetworkState.loading()
        subscribeRequest(createRequest())
        return detailing
    }

}
