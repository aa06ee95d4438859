/*
 * Backs the login screen. Each request method stores the Detailing returned by a repository in a
 * MutableLiveData, and paired status and data LiveData follow it through switchMap, so observers
 * always see the most recently set request. A Handler-driven runnable counts down the resend-code
 * label once per second, with its state in isCountDown and countDownTime. onCleared removes any
 * pending tick.
 */
package com.bratatro.yue.module.mine.login

import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.R
import com.bratatro.yue.data.model.Agreement
import com.bratatro.yue.data.model.User
import com.bratatro.yue.repository.CommonRepository
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.BaseResult
import com.github.carecluse.superutil.EncryptUtils
import java.util.HashMap

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private var isCountDown = false
    private var countDownTime = 0

    private val loginRepository = UserRepository.getInstance()
    private val commonRepository = CommonRepository.getInstance()

    /**
     * 用户协议
     */
    val agreementResult = MutableLiveData<Detailing<Agreement>>()
    /**
     * switchMap drops the previous Detailing's status source and follows the new one's, so a stale
     * request no longer reaches observers; nothing emits until agreementResult is first set.
     */
    val agreementStatus: LiveData<NetworkState> =
        Transformations.switchMap(agreementResult) { it.status }
    val agreement: LiveData<Agreement> =
        Transformations.switchMap(agreementResult) { it.data }

    /**
     * 验证码
     */
    val verifyCodeResult = MutableLiveData<Detailing<BaseResult>>()
    val verifyCodeStatus: LiveData<NetworkState> =
        Transformations.switchMap(verifyCodeResult) { it.status }
    val verifyCode: LiveData<BaseResult> =
        Transformations.switchMap(verifyCodeResult) { it.data }

    /**
     * 手机登录
     */
    val loginResult = MutableLiveData<Detailing<User>>()
    val loginStatus: LiveData<NetworkState> =
        Transformations.switchMap(loginResult) { it.status }
    val login: LiveData<User> =
        Transformations.switchMap(loginResult) { it.data }

    /**
     * 微信登录
     */
    val wxLoginResult = MutableLiveData<Detailing<User>>()
    val wxLoginStatus: LiveData<NetworkState> =
        Transformations.switchMap(wxLoginResult) { it.status }
    val wxLogin: LiveData<User> =
        Transformations.switchMap(wxLoginResult) { it.data }

    /**
     * 倒计时
     */
    val countDownLiveData = MutableLiveData<String>()
    /**
     * Handler() binds to the Looper of the thread that first touches it, which must be the main
     * thread because the runnable sets LiveData values directly.
     */
    private val handler: Handler by lazy { Handler() }
    /**
     * Starting at 60, the first tick shows 59, and each tick one second later counts down until 0
     * is shown. The next tick, about 60 seconds after the start, restores the send-code text and
     * allows a new countdown.
     */
    private val countDown = object : Runnable {
        override fun run() {
            if (countDownTime > 0) {
                countDownTime--
                countDownLiveData.value =
                    getApplication<Application>().getString(R.string.number_second, countDownTime)
                handler.postDelayed(this, 1000)
            } else {
                isCountDown = false
                countDownLiveData.value =
                    getApplication<Application>().getString(R.string.send_verify_code)
            }
        }
    }

    /**
     * 请求验证码
     */
    fun requestVerifyCode(phone: String) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["type"] = 2.toString()
        verifyCodeResult.value = loginRepository.sendSms(map)
    }

    /**
     * 请求登录
     */
    fun requestLogin(phone: String, passWord: String?, smsCode: String?) {
        val map = HashMap<String, Any>()
        map["phone"] = phone
        passWord?.let {
            // The password is sent as its MD5 digest string, never in plain form.
            map["password"] = EncryptUtils.encryptMD5ToString(it)
        }
        smsCode?.let {
            map["code"] = it
        }
        map["type"] = "0"
        // The flag is true only for a non-blank password, so a null or blank one selects the code
        // login. A blank non-null password is still hashed into the map.
        loginResult.value = loginRepository.login(!passWord.isNullOrBlank(), map)
    }

    fun requestAgreement(type: Int) {
        agreementResult.value = commonRepository.requestAgreement(type)
    }

    fun codeCountDown() {
        // A countdown already running, as when a rotated screen gets the last result again, goes on.
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        // The first tick runs at once, so the label changes without waiting a second.
        handler.post(countDown)
    }

    fun cacheUser(user: User) {
        loginRepository.cacheUser(user)
    }

    override fun onCleared() {
        // Drops any queued tick so the runnable never fires after the ViewModel is cleared.
        handler.removeCallbacks(countDown)
    }
}
