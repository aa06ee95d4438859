/*
 * Turns request network states and errors into UI reactions. observeNetworks attaches one shared
 * observer to each LiveData, bound to the Activity or Fragment lifecycle, and passes each state's
 * throwable to handleError. handleError maps the throwable through
 * RetrofitException.handleException and acts on the resulting code: it opens the login screen on a
 * token error, or shows a toast. handleNetworkState and handleRefresh first update a loading
 * indicator or a refresh layout from the state, then hand any throwable to handleError.
 */
package com.bratatro.yue.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.data.local.GoodsCounter
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.module.mine.login.LoginActivity
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.Status
import com.github.carecluse.superutil.ToastUtils
import com.github.carecluse.superutil.CleanUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

object NetworkError {
    val instance get() = this

    fun observeNetworks(life: LifecycleOwner, vararg networks: LiveData<NetworkState>) {
        val networkStateObserver = Observer<NetworkState> {
            // The context is resolved on each emission; a detached Fragment yields a null
            // activity, so the login screen is not started but toasts still show.
            val context = when (life) {
                is Activity -> life as Context
                is Fragment -> life.activity
                else -> null
            }
            handleError(context, it?.throwable)
        }
        networks.forEach {
            // Owners that are neither an Activity nor a Fragment observe nothing.
            when (life) {
                is Activity -> it.observe(life, networkStateObserver)
                is Fragment -> it.observe(life, networkStateObserver)
            }
        }
    }

    fun handleError(context: Context?, e: Throwable?) {
        // States without a throwable, such as loading or success, end here with no action.
        if (e == null) return
        val exception = RetrofitException.handleException(e)
        when (exception.code) {
            BaseResult.USER_TOKEN_ERROR -> {
                // open the login screen and clear cached data when a user is stored
                context?.startActivity(Intent(context, LoginActivity::class.java))
                UserCache.getInstance().queryUser()?.let {
                    clearCaches(context)
                }
            }
            BaseResult.FUTILITY_DATA_ERROR -> {
            }
            RetrofitException.ErrorCodes.SSL_ERROR -> {
                ToastUtils.showShort(exception.message ?: "")
            }
            else ->
                when (exception.code in RetrofitException.ErrorCodes.UNKNOWN_ERROR..RetrofitException.ErrorCodes.HTTP_ERROR) {
                    true -> ToastUtils.showShort(exception.message ?: "")
                    else -> ToastUtils.showShort(exception.message ?: "")
                }
        }
    }

    fun handleNetworkState(context: Context?,state:NetworkState?){
        // A null context returns early, so any throwable in the state is dropped unhandled.
        if (context == null) return
        // Loading is detected by comparing with a newly built NetworkState.loading(), so this
        // depends on how NetworkState defines equality; every other state hides the loading view.
        val showLoading = state == NetworkState.loading()
        if (showLoading) {
            (context as? BaseActivity)?.showLoading()
        } else {
            (context as? BaseActivity)?.hideLoading()
        }
        state?.throwable?.let {
            handleError(context,it)
        }
    }

    fun handleRefresh(layout: SmartRefreshLayout?, context: Context?, state: NetworkState?) {
        if (context == null) return
        // REFRESH calls autoRefresh(); every other status, including a null state, calls finishRefresh().
        if (state?.status == Status.REFRESH) {
            layout?.autoRefresh()
        } else {
            layout?.finishRefresh()
        }
        state?.throwable?.let {
            handleError(context,it)
        }
    }

    fun clearCaches(context: Context?) {
        // Clears the CleanUtils caches first, then the stored user and the goods counter.
        CleanUtils.cleanInternalCache()
        CleanUtils.cleanCodeCache()
        CleanUtils.cleanExternalCache()
        UserCache.getInstance().clean()
        GoodsCounter.clear()
    }
}
