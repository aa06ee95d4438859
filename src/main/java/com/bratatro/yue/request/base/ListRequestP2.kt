package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

abstract class ListRequestP2<R, P1, P2>(var p1: P1?, var p2: P2?) : ListRequest<R>() {

  abstract fun createRequest(): Observable<List<R>>

  /**
   * Subscribes on every call; the params map and requestWithParams() are not used here.
   */
  override fun request(): Listing<R> {
    networkState.value = NetworkState.loading()
    mapRequest(createRequest())
    return listing
  }
}
