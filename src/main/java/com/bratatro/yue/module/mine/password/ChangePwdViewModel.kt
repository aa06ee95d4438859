/*
 * Holds the state of a change-password screen. Each request posts the repository's result holder
 * into a MutableLiveData, and switchMap exposes that holder's network state and data as separate
 * LiveData streams, so observers always follow the latest request. Verify-code requests and
 * password changes follow the same pattern. A Handler-driven countdown posts one label string per
 * second, and clearing the model removes any pending tick.
 */
package com.bratatro.yue.module.mine.password

import android.app.Application
import android.os.Handler
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.R
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.BaseResult
import java.util.HashMap

class ChangePwdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created lazily, so getInstance runs only on the first changePwd call.
     */
    private val mineRepository: UserRepository by lazy {
        UserRepository.getInstance()
    }

    /** Login **/
    private val loginRepository = UserRepository.getInstance()

    /** ChangePwd **/
    val changePwdResult = MutableLiveData<Detailing<BaseResult>>()
    /**
     * When a new holder is posted, switchMap stops observing the previous holder's LiveData.
     * Status from an older call then no longer reaches observers.
     */
    val changePwdStatus = Transformations.switchMap(changePwdResult, ChangePwdStatusMapper)
    val changePwd = Transformations.switchMap(changePwdResult, ChangePwdResultMapper)

    /**
     * postValue may be called from any thread. Observers receive the holder later on the main
     * thread, and only the last of several quick posts is delivered.
     */
    fun changePwd(userId: Long, password: String, code: String) {
        this.changePwdResult.postValue(
            this.mineRepository.changePwd(userId, password, code)
        )
    }

    object ChangePwdStatusMapper : Function<Detailing<BaseResult>, LiveData<NetworkState>> {
        override fun apply(input: Detailing<BaseResult>): LiveData<NetworkState> {
            return input.networkState
        }
    }

    object ChangePwdResultMapper : Function<Detailing<BaseResult>, LiveData<BaseResult>> {
        override fun apply(input: Detailing<BaseResult>): LiveData<BaseResult> {
            return input.data
        }
    }

    /** GET VERIFY CODE **/
    val verifyCodeResult = MutableLiveData<Detailing<BaseResult>>()
    val verifyCodeStatus = Transformations.switchMap(verifyCodeResult, VerifyCodeStatusMapper)
    val verifyCode = Transformations.switchMap(verifyCodeResult, VerifyCodeResultMapper)

    fun requestVerifyCode(phone: String) {
        val verifyCodeRequestMap = HashMap<String, String>()
        verifyCodeRequestMap["phone"] = phone
        verifyCodeRequestMap["type"] = "3"
        this.verifyCodeResult.postValue(this.loginRepository.sendSms(verifyCodeRequestMap))
    }

    object VerifyCodeStatusMapper : Function<Detailing<BaseResult>, LiveData<NetworkState>> {
        override fun apply(input: Detailing<BaseResult>): LiveData<NetworkState> {
            return input.networkState
        }
    }

    object VerifyCodeResultMapper : Function<Detailing<BaseResult>, LiveData<BaseResult>> {
        override fun apply(input: Detailing<BaseResult>): LiveData<BaseResult> {
            return input.data
        }
    }

    private var isCountDown: Boolean = false
    private var countDownTime: Int = 0
    val countDownLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Handler() with no Looper binds to the thread that first reads this field, which is the
     * caller of codeCountDown or onCleared, so that thread needs a Looper.
     */
    private val handler: Handler by lazy {
        Handler()
    }
    /**
     * The count is decremented before formatting. Starting from 60, the first label shows 59 and
     * the sixtieth shows 0. One second later, the count is 0, so the flag resets and the send
     * label returns.
     */
    private val countDown = object : Runnable {
        override fun run() {
            if (countDownTime > 0) {
                countDownLiveData.postValue(
                    getApplication<Application>().getString(
                        R.string.number_second,
                        --countDownTime
                    )
                )
                handler.postDelayed(this, 1000)
            } else {
                isCountDown = false
                countDownLiveData.postValue(getApplication<Application>().getString(R.string.send_verify_code))
            }
        }
    }

    fun codeCountDown() {
        // A countdown already running, as when a recreated view gets the last result again, goes on.
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        // The first tick runs on the next loop pass rather than a second later.
        handler.post(countDown)
    }

    /**
     * Without this call, the runnable would keep rescheduling itself after the model is gone.
     */
    override fun onCleared() {
        handler.removeCallbacks(countDown)
    }
}
