/*
 * Runs a paged list request with RxJava and publishes items, network state and refresh or
 * load-more status through LiveData held in one Listing. request() marks loading and passes
 * createRequest()'s Observable, built from the stored params, to mapRequest(), which subscribes on
 * the io scheduler and delivers on the main thread. lastPage drives paging: it is a page number,
 * or in pageId mode an id where null means refresh.
 */
package com.bratatro.yue.request.base

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.Status
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class ListRequest<R> {

  private var paramsMap: Map<String, Any>? = null
  var usePageNo = true //true: pageNo  false: pageId
  var pageNo: Long? = 1L
  var lastPage: Long? = 1L //pageNo时为页码 pageId时为最后id

  val networkState = MutableLiveData<NetworkState>()
  private val refreshState = MutableLiveData<Status>()
  private val resultLiveData = MutableLiveData<List<R>>()

  /**
   * The callbacks refresh from the start, retry, or load the next page, and each one goes through
   * request().
   */
  val listing = Listing(resultLiveData, networkState, refreshState,
      { resetRefresh(); request() }, { resetRetry(); request() }, { request() })

  fun requestWithParams(params: Map<String, Any>): Listing<R> {
    paramsMap = params
    return request()
  }

  @SuppressLint("CheckResult")
  open fun request(): Listing<R> {
    networkState.value = NetworkState.loading()
    // Without params from requestWithParams(), nothing is subscribed and networkState stays loading.
    paramsMap?.let {
      createRequest(it)?.apply { mapRequest(this) }
    }
    return listing
  }

  open fun createRequest(params: Map<String, Any>): Observable<List<R>>? {
    return null
  }

  open fun updatePageId(last: R) {
  }

  @SuppressLint("CheckResult")
  fun mapRequest(request: Observable<List<R>>) {
    request.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { items ->
              if (isPageRefresh()) {
                // This is checked before updatePage() advances lastPage: with lastPage 1, the
                // first success reports REFRESH_SUCCESS, and then lastPage becomes 2.
                refreshState.value = Status.REFRESH_SUCCESS
              } else {
                refreshState.value = if (items?.isEmpty() == true) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS
              }
              networkState.value = NetworkState.loaded()
              // An empty or null result leaves the paging state unchanged.
              if (!items.isNullOrEmpty()) {
                updatePage(items)
              }
              resultLiveData.value = items
            },
            { throwable ->
              if (isPageRefresh()) {
                refreshState.value = Status.REFRESH_FAILED
              } else {
                refreshState.value = Status.LOAD_MORE_FAILED
              }
              networkState.value = NetworkState.error(throwable)
            }
        )
  }

  //刷新重置页码
  private fun resetRefresh() {
    lastPage = if (usePageNo) 1L else null
  }

  //加载更多页码不动
  private fun resetRetry() {
    lastPage = if (usePageNo) {
      // lastPage advances only on success, so it still points at the page that failed.
      lastPage
    } else {
      // Restores lastPage from the value that updatePage() copied into pageNo on the last success.
      pageNo
    }
  }

  private fun isPageRefresh(): Boolean {
    return if (usePageNo) lastPage == 1L else lastPage == null
  }

  private fun updatePage(list: List<R>) {
    if (usePageNo && lastPage != null) {
      lastPage = lastPage!! + 1
    } else {
      pageNo = lastPage
      // pageNo keeps the id this load used, and the last item goes to updatePageId(), which does
      // nothing here.
      updatePageId(list.last())
    }
  }
}
