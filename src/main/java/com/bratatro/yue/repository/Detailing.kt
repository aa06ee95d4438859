package com.bratatro.yue.repository

import androidx.lifecycle.MutableLiveData

/**
 * One request's result and its network state, with a way to send it again.
 */
class Detailing<T>(
    val data: MutableLiveData<T>,
    val networkState: MutableLiveData<NetworkState>,
    val retry: () -> Unit
) {
    /** The view models read the result and the state under these names too. */
    val resultData get() = data
    val result get() = data
    val status get() = networkState
}
