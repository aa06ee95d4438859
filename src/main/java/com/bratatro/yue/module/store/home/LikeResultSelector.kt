/*
 * Selects the BaseResult data stream from a Detailing so switchMap can point observers at the
 * result of the newest like request.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.request.BaseResult

object LikeResultSelector : Function<Detailing<BaseResult>, LiveData<BaseResult>> {

    override fun apply(detailing: Detailing<BaseResult>): MutableLiveData<BaseResult> {
        return detailing.data
    }

}
