/*
 * Updates one field of a user profile, either the nickname or the avatar URL, through a single
 * updateUserInfo endpoint. Both methods follow the same path: they set the state to loading, send
 * the call on the IO scheduler, and then set success and the response, or an error, on the main
 * thread. Each returns a Detailing built from the shared LiveData pair, with a lambda that repeats
 * that method with its original arguments.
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

class ChangeUserInfoRequest {

    /**
     * Both methods share updateData and networkState, so a Detailing returned by changeNickname
     * also sees changeAvatar's responses, and the response that completes last is the value left.
     */
    private val updateData =
        MutableLiveData<BaseResult>()
    private val networkState =
        MutableLiveData<NetworkState>()


    @SuppressLint("CheckResult")
    fun changeNickname(userId:Long ,nickname:String): Detailing<BaseResult> {
        // setValue is called here on the caller's thread, so this method must run on the main
        // thread.
        networkState.value = NetworkState.loading()

        val service = RetrofitHelper.retrofit.create(UserService::class.java)
        val params = HashMap<String, Any>()
        params["userId"] = userId
        params["nickName"] = nickname
        // A "type" of 0 here and 1 in changeAvatar is the only thing that tells the two calls
        // apart, and each call sends only its own field.
        params["type"] = 0
        service.updateUserInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    networkState.value = NetworkState.success()
                    updateData.value = result
                },
                { throwable ->
                    networkState.value =
                        NetworkState.error(
                            throwable
                        )
                }
            )

        return Detailing(
            updateData,
            networkState
        ) {
            changeNickname(userId, nickname)
        }
    }

    @SuppressLint("CheckResult")
    fun changeAvatar(userId:Long ,url:String): Detailing<BaseResult> {
        // Like changeNickname, this must be called on the main thread, because setValue runs
        // before the scheduler switch.
        networkState.value = NetworkState.loading()

        val service = RetrofitHelper.retrofit.create(UserService::class.java)
        val params = HashMap<String, Any>()
        params["userId"] = userId
        params["avatar"] = url
        params["type"] = 1
        service.updateUserInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    networkState.value = NetworkState.success()
                    updateData.value = result
                },
                { throwable ->
                    networkState.value =
                        NetworkState.error(
                            throwable
                        )
                }
            )

        return Detailing(
            updateData,
            networkState
        ) {
            // The lambda captures this userId and url, so a retry resends exactly these values.
            changeAvatar(userId, url)
        }
    }

}
