/*
 * Returns the single-card data LiveData of a Detailing as the switchMap target; the
 * MutableLiveData return type narrows the declared LiveData, which Kotlin permits in an override.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.repository.Detailing

object DiscountCardSelector : Function<Detailing<DiscountCard>, LiveData<DiscountCard>> {

    override fun apply(detailing: Detailing<DiscountCard>): MutableLiveData<DiscountCard> {
        return detailing.data
    }

}
