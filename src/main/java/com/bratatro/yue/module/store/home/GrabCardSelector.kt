/*
 * Exposes the GrabCardResult data stream of a Detailing for switchMap; whichever request posted
 * the latest Detailing decides which result observers see.
 */
package com.bratatro.yue.module.store.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bratatro.yue.data.model.GrabCardResult
import com.bratatro.yue.repository.Detailing

object GrabCardSelector : Function<Detailing<GrabCardResult>, LiveData<GrabCardResult>> {

    override fun apply(detailing: Detailing<GrabCardResult>): MutableLiveData<GrabCardResult> {
        return detailing.data
    }

}
