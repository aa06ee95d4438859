/*
 * Exposes the NetworkState stream of a grab-card Detailing, so the view can track request status
 * apart from the GrabCardResult that GrabCardSelector delivers.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.bratatro.yue.data.model.GrabCardResult
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState

object GrabCardStateSelector : Function<Detailing<GrabCardResult>, LiveData<NetworkState>> {

    override fun apply(detailing: Detailing<GrabCardResult>): LiveData<NetworkState> {
        return detailing.networkState
    }

}
