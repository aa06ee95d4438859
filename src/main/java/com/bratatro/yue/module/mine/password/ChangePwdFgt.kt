/*
 * Lets a logged-in user change their password after confirming an SMS code sent to the phone
 * number of the cached user. The send button asks the view model for a code, and each code result
 * starts a countdown whose text becomes the button label. The confirm button validates the form,
 * then calls changePwd with the user's id, new password and code. Request states go to
 * NetworkError, and a changePwd result shows a toast and leaves the screen. initView registers the
 * observers before the click handlers.
 */
package com.bratatro.yue.module.mine.password

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.User
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.time.FormUtils
import com.github.carecluse.superutil.ToastUtils
import kotlinx.android.synthetic.main.fgt_change_pwd.view.*

class ChangePwdFgt : BaseFragment() {
    // Created on first use and scoped to this fragment.
    private val viewModel: ChangePwdViewModel by lazy {
        ViewModelProviders.of(this).get(ChangePwdViewModel::class.java)
    }

    // Read from the cache once and kept, so a user saved after first access is not seen here.
    private val user: User? by lazy {
        UserCache.getInstance().queryUser()
    }

    companion object {
        @JvmStatic
        fun newInstance(): ChangePwdFgt {
            return ChangePwdFgt()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_change_pwd, container, false)
    }

    override fun initView(view: View) {
        setToolbarTitle("")
        observeViewModel(view)

        view.btn_send_sms.setOnClickListener {
            // With no user, or a blank phone number, tapping does nothing and shows no message.
            if (user?.phone?.isNotBlank() == true) {
                user?.phone?.let { viewModel.requestVerifyCode(it) }
            }
        }

        view.btn_confirm.setOnClickListener {
            // isValid runs first, so field errors appear even when no user is cached.
            if (isValid(view) && user != null) {
                viewModel.changePwd(user!!.userId, view.et_pwd.text.toString(), view.et_code.text.toString())
            }
        }
    }

    // Checks run in order and only the first failing field gets an error. For example, a filled
    // code with password "12345" (length 5, outside 6..8) shows hint_set_pwd and returns false,
    // while "123456" returns true. Whitespace counts as content here.
    private fun isValid(view: View): Boolean {
        when {
            TextUtils.isEmpty(view.et_code.text.toString()) -> {
                FormUtils.showFieldError(
                        view.et_code,
                        ""
                )
            }
            TextUtils.isEmpty(view.et_pwd.text.toString()) -> {
                FormUtils.showFieldError(
                    view.et_pwd,
                    ""
                )
            }
            view.et_pwd.text.toString().length !in 6..8   -> {
                FormUtils.showFieldError(
                    view.et_pwd,
                    getString(R.string.hint_set_pwd)
                )
            }
            else                      -> {
                return true
            }
        }
        return false
    }

    private fun observeViewModel(view: View) {
        viewModel.countDownLiveData.observe(this, Observer {
            view.findViewById<Button>(R.id.btn_send_sms)?.text = it
            // The button is enabled only when the countdown text equals send_verify_code, so every
            // countdown label keeps it disabled.
            view.findViewById<Button>(R.id.btn_send_sms)?.isEnabled =
                    it == getString(R.string.send_verify_code)
        })

        viewModel.verifyCode.observe(this, Observer {
            // Any emitted code value starts the countdown, and the value itself is ignored.
            viewModel.codeCountDown()
        })

        viewModel.verifyCodeStatus.observe(this, Observer {
            NetworkError.handleNetworkState(fragmentActivity, it)
        })

        viewModel.changePwdStatus.observe(this, Observer {
            NetworkError.handleNetworkState(fragmentActivity, it)
        })

        // Any emission is treated as success.
        viewModel.changePwd.observe(this, Observer {
            ToastUtils.showShort("")
            fragmentActivity.onBackPressed()
        })
    }
}
