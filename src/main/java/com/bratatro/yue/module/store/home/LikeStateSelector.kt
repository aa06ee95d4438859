/*
 * Selects the NetworkState stream of a like Detailing; it reads the same source as
 * LikeResultSelector, which keeps status and result in step.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.request.BaseResult

object LikeStateSelector : Function<Detailing<BaseResult>, LiveData<NetworkState>> {

    override fun apply(detailing: Detailing<BaseResult>): LiveData<NetworkState> {
        return detailing.networkState
    }

}
