/*
 * Lets the logged-in user set a password or skip for now. Confirm checks that the password is not
 * blank and is 6 to 8 characters long, then calls setPwd with the current user id. When setPwd
 * emits, the cached user is marked as having a password and saved through UserRepository, and the
 * activity closes. Request states go to NetworkError. The skip button only shows a toast and
 * closes.
 */
package com.bratatro.yue.module.mine.password

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.time.FormUtils
import com.github.carecluse.superutil.ToastUtils
import kotlinx.android.synthetic.main.act_set_pwd.*

class SetPwdAct : BaseActivity(), View.OnClickListener {
    private val viewModel: SetPwdViewModel by lazy {
        ViewModelProviders.of(this).get(SetPwdViewModel::class.java)
    }

    override fun initView() {
        setContentView(R.layout.act_set_pwd)
        setToolbarTitle("")
    }

    override fun initAction() {
        btn_confirm.setOnClickListener(this)
        btn_set_next_time.setOnClickListener(this)

        // Observers are registered with the activity as owner, so they stop when it is destroyed.
        viewModel.setPwdStatus.observe(this, Observer {
            NetworkError.handleNetworkState(this, it)
        })

        viewModel.setPwd.observe(this, Observer {
            // The cached user now has a password, so user info offers to change it.
            UserCache.getInstance().queryUser()?.let { user ->
                user.passwordIsSet = true
                UserRepository.getInstance().updateUser(user)
            }
            ToastUtils.showShort("")
            finish()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                var strPwd = et_pwd.text.toString()
                // Unlike the change-password form, whitespace-only input counts as empty here.
                if (strPwd.isBlank()) {
                    FormUtils.showFieldError(et_pwd, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01")
                    return
                } else {
                    val pwdLen = strPwd.length
                    // Same as 6..8 inclusive: 5 or 9 characters are rejected, and 6 through 8
                    // pass.
                    if (6 > pwdLen || 8 < pwdLen) {
                        FormUtils.showFieldError(et_pwd, getString(R.string.hint_set_pwd))
                        return
                    }
                }

                // 0 means no user is logged in
                val userId = UserRepository.getUserId()
                // With no logged-in user, tapping confirm silently does nothing.
                if (userId != 0L) {
                    viewModel.setPwd(userId, et_pwd.text.toString())
                }
            }
            R.id.btn_set_next_time -> {
                ToastUtils.showShort("")
                finish()
            }
        }
    }
}
