package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

/**
 * 带3个参数的列表类请求，按最后一条的 id 翻页
 */
abstract class ListRequestP3<R, P1, P2, P3>(var p1: P1?, var p2: P2?, var p3: P3?) : ListRequest<R>() {

  var hasMore = true

  /** The id of the last item loaded; null asks for the first page. */
  var pageId: Long?
    get() = lastPage
    set(value) {
      lastPage = value
    }

  init {
    usePageNo = false
    lastPage = null
  }

  abstract fun createRequest(): Observable<List<R>>

  override fun request(): Listing<R> {
    networkState.value = NetworkState.loading()
    mapRequest(createRequest())
    return listing
  }
}
