/*
 * Hands switchMap the NetworkState LiveData of a card-list Detailing, so load status is observed
 * apart from the list while both read one source.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState

object CardListStateSelector : Function<Detailing<List<DiscountCard>>, LiveData<NetworkState>> {

    override fun apply(detailing: Detailing<List<DiscountCard>>): LiveData<NetworkState> {
        return detailing.networkState
    }

}
