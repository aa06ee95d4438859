/*
 * Keeps the set-password request for a screen. setPwd asks UserRepository for a Detailing and
 * posts it into setPwdResult, and the two switchMap outputs hand its network state and BaseResult
 * to observers.
 */
package com.bratatro.yue.module.mine.password

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.BaseResult

class SetPwdViewModel(application: Application) : AndroidViewModel(application) {

    private val loginRepository = UserRepository.getInstance()

    val setPwdResult = MutableLiveData<Detailing<BaseResult>>()

    // Each request yields its own LiveData pair; follow the latest one
    val setPwdStatus: LiveData<NetworkState> = Transformations.switchMap(setPwdResult) { it.networkState }
    val setPwd: LiveData<BaseResult> = Transformations.switchMap(setPwdResult) { it.result }

    fun setPwd(userId: Long, password: String) {
        // postValue applies the value later on the main thread, so if two calls land before then,
        // observers only see the second request.
        setPwdResult.postValue(loginRepository.setPwd(userId, password))
    }
}
