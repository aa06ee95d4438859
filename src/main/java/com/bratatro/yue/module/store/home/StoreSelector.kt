package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bratatro.yue.data.model.Store
import com.bratatro.yue.repository.Detailing

/**
 * Stateless switchMap function: follows the data holder of the latest store request.
 */
object StoreSelector : Function<Detailing<Store>, LiveData<Store>> {

    override fun apply(detailing: Detailing<Store>): MutableLiveData<Store> {
        return detailing.data
    }

}
