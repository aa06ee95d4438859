/*
 * Subclasses build the Observable without params; request() marks loading and subscribes on every
 * call, so the params from requestWithParams() are never read.
 */
package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

abstract class ListRequestP1<R, P1>(var p1: P1?) : ListRequest<R>() {

  abstract fun createRequest(): Observable<List<R>>

  override fun request(): Listing<R> {
    networkState.value = NetworkState.loading()
    mapRequest(createRequest())
    return listing
  }
}
