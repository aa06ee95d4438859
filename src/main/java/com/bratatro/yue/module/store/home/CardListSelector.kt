/*
 * Hands switchMap the card-list data LiveData held by a Detailing; each new Detailing posted
 * upstream replaces the list stream that observers follow.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.repository.Detailing

object CardListSelector : Function<Detailing<List<DiscountCard>>, LiveData<List<DiscountCard>>> {

    override fun apply(detailing: Detailing<List<DiscountCard>>): MutableLiveData<List<DiscountCard>> {
        return detailing.data
    }

}
