/*
 * Runs a phone-number login screen with two modes: SMS verify code and password, toggled by
 * isPwdLogin. Taps go through onClick, which checks the form and calls LoginViewModel request
 * methods. Results come back through the LiveData observers set up in requestListeners, which
 * update the send button, pass request status to NetworkError, or act on the returned user and
 * agreement. The view lookups in initAction rely on the layout set in initView. After login the
 * user is cached, a push alias is registered when a pushToken exists, and the screen finishes,
 * sometimes opening password setup first.
 */
package com.bratatro.yue.module.mine.login

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.base.SimpleTitleWebActivity
import com.bratatro.yue.base.YueApplication
import com.bratatro.yue.data.model.Agreement
import com.bratatro.yue.data.model.User
import com.bratatro.yue.module.mine.password.SetPwdAct
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.time.FormUtils
import com.github.carecluse.superutil.RegexUtils
import com.umeng.message.PushAgent
import com.umeng.message.UTrack

import kotlinx.android.synthetic.main.act_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    // Starts false, so the screen opens in verify-code mode to match the title set in initView;
    // each tap on tv_switch_login flips it.
    private var isPwdLogin: Boolean = false
    // Created on first use, which is in requestListeners; ViewModelProviders scopes it to this
    // activity so it outlives configuration changes.
    private val viewModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }

    override fun initView() {
        setContentView(R.layout.act_login)
        setToolbarTitle(getString(R.string.login_with_verify_code))
    }

    override fun initAction() {
        btn_send_sms.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_switch_login.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)

        //关闭长摁点击
        getToolbar()?.findViewById<TextView>(R.id.tv_title)?.setOnLongClickListener { true }

        requestListeners()
    }

    private fun requestListeners() {
        // The button is enabled only when the emitted text equals the send_verify_code string, so
        // any other emitted text leaves it disabled.
        viewModel.countDownLiveData.observe(this, Observer {
            btn_send_sms.text = it
            btn_send_sms.isEnabled = (it == getString(R.string.send_verify_code))
        })

        // A verify-code emission starts the countdown, unless one is running.
        viewModel.verifyCode.observe(this, Observer { viewModel.codeCountDown() })

        viewModel.verifyCodeStatus.observe(this, Observer { NetworkError.instance.handleNetworkState(this, it) })

        viewModel.loginStatus.observe(this, Observer { NetworkError.instance.handleNetworkState(this, it) })

        // Password login skips SetPwdAct; in verify-code mode a user whose passwordIsSet is false
        // or null is sent to set one. finish runs in every case.
        viewModel.login.observe(this, Observer {
            saveCache(it)
            if (!isPwdLogin && it?.passwordIsSet != true) {
                startActivity(Intent(this, SetPwdAct::class.java))
            }
            finish()
        })

        viewModel.agreementStatus.observe(this, Observer { NetworkError.instance.handleNetworkState(this, it) })

        // A null agreement is ignored; the title extra is added only when present, while content
        // is always put, even if null.
        viewModel.agreement.observe(this, Observer<Agreement> {
            if (it != null) {
                startActivity(Intent(this, SimpleTitleWebActivity::class.java).apply {
                    it.title?.let {
                        putExtra("title", it)
                    }
                    putExtra("content", it.content)
                })
            }
        })
    }

    // A null user does nothing. A null or blank pushToken skips alias registration, and the alias
    // call uses the application instance rather than this activity.
    private fun saveCache(user: User?) {
        if (user != null) {
            viewModel.cacheUser(user)

            if (!user.pushToken.isNullOrBlank()) {
                PushAgent.getInstance(YueApplication.getInstance()).addAlias(
                    user.pushToken,
                    "umeng_alias",
                    PushAliasCallback(user)
                )
            }
        }
    }

    // Password and verify code share et_code, so exactly one of the two nullable arguments carries
    // its text, chosen by isPwdLogin; in code mode the call is (phone, null, code).
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                if (!isValid()) return
                viewModel.requestLogin(
                    et_phone.text.toString(),
                    if (isPwdLogin) et_code.text.toString() else null,
                    if (!isPwdLogin) et_code.text.toString() else null
                )
            }
            R.id.btn_send_sms -> {
                if (isPhoneValid()) viewModel.requestVerifyCode(et_phone.text.toString())
            }
            R.id.tv_switch_login -> {
                isPwdLogin = !isPwdLogin
                switchLogin()
            }
            R.id.tv_agreement -> {
                viewModel.requestAgreement(7)
            }
        }
    }

    private fun switchLogin() {
        getToolbar()?.findViewById<TextView>(R.id.tv_title)?.text =
            getString(if (isPwdLogin) R.string.login_with_pwd else R.string.login_with_verify_code)
        tv_switch_login.text =
            getString(if (!isPwdLogin) R.string.login_with_pwd else R.string.login_with_verify_code)
        tv_code.text = getString(if (isPwdLogin) R.string.login_pwd else R.string.verify_code)
        btn_send_sms.visibility = if (isPwdLogin) View.GONE else View.VISIBLE
        tv_login_tip.visibility = if (!isPwdLogin) View.VISIBLE else View.GONE

        // the tag keeps the other mode's input so switching back restores it
        val editable = et_code.text
        et_code.transformationMethod =
            if (isPwdLogin) PasswordTransformationMethod() else HideReturnsTransformationMethod()
        et_code.inputType = if (isPwdLogin) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_NUMBER
        // Limits input to 16 characters for a password or 4 for a verify code; assigning a new
        // array replaces any filters set before.
        et_code.filters = arrayOf(InputFilter.LengthFilter(if (isPwdLogin) 16 else 4))
        et_code.hint = getString(if (isPwdLogin) R.string.hint_pwd else R.string.hint_verify_code)
        // On the first switch the tag is null, so the field is emptied; later switches restore the
        // text saved by the previous switch.
        et_code.text =
            if (et_code.tag == null) Editable.Factory.getInstance().newEditable("") else et_code.tag as Editable
        et_code.tag = editable
    }


    // The blank check runs first so an empty field gets its own message; RegexUtils.isMobile
    // decides the format.
    private fun isPhoneValid(): Boolean {
        if (et_phone.text.isNullOrBlank()) {
            FormUtils.showFieldError(et_phone, "请输入手机号！")
            return false
        } else if (!RegexUtils.isMobile(et_phone.text)) {
            FormUtils.showFieldError(et_phone, "手机号格式错误！")
            return false
        } else {
            return true
        }
    }

    // Stops at the first failing field; the message names password or verify code according to the
    // current mode.
    private fun isValid(): Boolean {
        if (!isPhoneValid())
            return false
        else if (et_code.text.isNullOrBlank()) {
            FormUtils.showFieldError(et_code, "请输入${if (isPwdLogin) "密码！" else "验证码！"}")
            return false
        } else {
            return true
        }
    }

    // A nested rather than inner class, so it holds only the user, whose pushToken is logged on
    // success; on failure only the message is logged.
    private class PushAliasCallback(private val user: User) : UTrack.ICallBack {
        override fun onMessage(isSuccess: Boolean, message: String?) {
            if (isSuccess) {
                Log.d("LOGIN", "umeng push register alias success,pushToken->${user.pushToken}")
            } else {
                Log.e("LOGIN", "umeng push register alias fail,error->$message")
            }
        }
    }
}
