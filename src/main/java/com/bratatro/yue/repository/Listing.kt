package com.bratatro.yue.repository

import androidx.lifecycle.MutableLiveData

/**
 * A paged list: the latest page, its network and refresh states, and the actions on it.
 */
class Listing<T>(
    val pagedList: MutableLiveData<List<T>>,
    val networkState: MutableLiveData<NetworkState>,
    val refreshState: MutableLiveData<Status>,
    val refresh: () -> Unit,
    val retry: () -> Unit,
    val loadMore: () -> Unit
)
