package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

abstract class InfoRequestP2<R, P1, P2>(var p1: P1?, var p2: P2?) : InfoRequest<R>() {

    abstract fun createRequest(): Observable<R>

    override fun execute(): Detailing<R> {
        // The params map is not used; createRequest() runs on every call after loading is posted.
        networkState.value = NetworkState.loading()
        subscribeRequest(createRequest())
        return detailing
    }

}
