package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.data.model.Store

/**
 * Stateless switchMap function: follows the network state of the latest store request.
 */
object StoreStateSelector : Function<Detailing<Store>, LiveData<NetworkState>> {

    override fun apply(detailing: Detailing<Store>): LiveData<NetworkState> {
        return detailing.networkState
    }

}
