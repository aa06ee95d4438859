/*
 * Returns the NetworkState stream of a single-card Detailing; it reads the same source as
 * DiscountCardSelector, so the status and the card come from the same request.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState

object CardStateSelector : Function<Detailing<DiscountCard>, LiveData<NetworkState>> {

    override fun apply(detailing: Detailing<DiscountCard>): LiveData<NetworkState> {
        return detailing.networkState
    }

}
