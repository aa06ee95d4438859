/*
 * Turns each requestMine call into a fresh repository request. Its data and network state are
 * exposed as two LiveData that observers subscribe to once.
 */
package com.bratatro.yue.module.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.Mine
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.UserRepository

class MineViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Fetched when the view model is created, not lazily.
     */
    private val userRepository = UserRepository.getInstance()

    private val mineResult = MutableLiveData<Detailing<Mine>>()
    /** Both follow the latest request only. */
    val mine: LiveData<Mine> = Transformations.switchMap(mineResult) { it.data }
    val mineStatus: LiveData<NetworkState> = Transformations.switchMap(mineResult) { it.networkState }

    fun requestMine() {
        // Sets value, so it must be called on the main thread. Each call starts a new request.
        mineResult.value = userRepository.getMineInfo()
    }
}
