/*
 * Base for list requests with five nullable parameters for createRequest(); request() starts that
 * stream and returns the inherited listing.
 */
package com.bratatro.yue.request.base

import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import io.reactivex.Observable

/**
 * 带5个参数的列表类请求
 */
abstract class ListRequestP5<R, P1, P2, P3, P4, P5>(
        var p1: P1?, var p2: P2?, var p3: P3?, var p4: P4?, var p5: P5?
) : ListRequest<R>() {

    override fun request(): Listing<R> {
        // Set first, so loading shows before mapRequest handles the stream.
        networkState.value = NetworkState.LOADING
        mapRequest(createRequest())
        return listing
    }

    /**
     * 创建网络请求
     */
    abstract fun createRequest(): Observable<List<R>>
}
