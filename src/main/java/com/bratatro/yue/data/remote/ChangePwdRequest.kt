/*
 * Sends a password change for one user and reports progress and outcome through two LiveData
 * fields that every call shares. Each call marks the state as loading and runs the request on the
 * IO scheduler. Back on the main thread it sets success and then the result, or it sets an error
 * that carries the throwable. The returned Detailing bundles both LiveData with a lambda that
 * reissues the same request.
 */
package com.bratatro.yue.data.remote

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.bratatro.yue.api.UserService
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangePwdRequest {
    private val resultLiveData =
        MutableLiveData<BaseResult>()
    private val networkState =
        MutableLiveData<NetworkState>()

    @SuppressLint("CheckResult")
    fun requestChange(userId: Long, password: String, code: String) : Detailing<BaseResult> {
        // LiveData setValue runs here on the caller's thread before any scheduler switch, so
        // requestChange must be called from the main thread.
        networkState.value = NetworkState.loading()
        val service = RetrofitHelper.retrofit.create(UserService::class.java)
        val map = HashMap<String, Any>()
        map["userId"] = userId
        map["password"] = password
        map["code"] = code
        // The Disposable that subscribe returns is not kept, and the lint annotation silences the
        // warning about that.
        service.changePwd(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                 { result ->
                    networkState.value = NetworkState.success()
                     // Success is set before the result, so a state observer can run while
                     // resultLiveData still holds the previous response.
                     resultLiveData.value = result
                },
                 { throwable ->
                    networkState.value =
                        NetworkState.error(
                            throwable
                        )
                }
            )

        return Detailing(
            resultLiveData,
            networkState
        ) {
            requestChange(userId, password, code)
        }
    }
}
