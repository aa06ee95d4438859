package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

abstract class ListRequestP4<R, P1, P2, P3, P4>(
    var p1: P1?,
    var p2: P2?,
    var p3: P3?,
    var p4: P4?
) : ListRequest<R>() {

  abstract fun createRequest(): Observable<List<R>>

  /**
   * Unlike the base request(), this subscribes even if requestWithParams() was never called.
   */
  override fun request(): Listing<R> {
    networkState.value = NetworkState.loading()
    mapRequest(createRequest())
    return listing
  }
}
