/*
 * Pre-fills the field with the cached nickname, checks it on save, and asks UserInfoViewModel to
 * change it. The trimmed name is kept in a field between the save tap and the resultData callback.
 * That callback writes the name into the cached user through the view model's repository, returns
 * it as a fragment result and pops. A UserInfoChangeEvent without a user sends the stack back to
 * the root.
 */
package com.bratatro.yue.module.mine.userinfo

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.eventbus.UserInfoChangeEvent
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.time.FormUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Edits the nickname (the user-info edit page). On success the cached user takes the new name and
 * UserInfoFragment gets it back as the "nickname" result.
 */
class ChangeNicknameFgt : BaseFragment() {

    private val viewModel: UserInfoViewModel by lazy { ViewModelProviders.of(this).get(UserInfoViewModel::class.java) }

    /**
     * Set on every save tap; the resultData callback uses the value from the last tap.
     */
    private var nickname: String = ""

    companion object {
        @JvmStatic
        fun newInstance(): ChangeNicknameFgt {
            return ChangeNicknameFgt()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_change_nickname, container, false)
    }

    override fun initView(view: View) {
        setTitle(getString(R.string.change_nickname))
        val etNickname = view.findViewById<EditText>(R.id.et_nickname)
        etNickname.setText(UserCache.getInstance().queryUser()?.nickName ?: "")

        view.findViewById<View>(R.id.btn_save).setOnClickListener {
            nickname = etNickname.text.toString().trim()
            // Input that is only whitespace trims to empty, shows the field error and sends no
            // request.
            if (nickname.isEmpty()) {
                FormUtils.showFieldError(etNickname, getString(R.string.hint_nickname))
            } else {
                viewModel.changeNickname(nickname)
            }
        }

        viewModel.networkState.observe(this, Observer { state ->
            NetworkError.handleNetworkState(_mActivity, state)
        })
        viewModel.resultData.observe(this, Observer {
            // With no cached user the cache is left alone, but the name is still returned and the
            // page still closes.
            UserCache.getInstance().queryUser()?.let { user ->
                user.nickName = nickname
                viewModel.mineRepository.updateUser(user)
            }
            // The caller reads the new name under the nickname key.
            setFragmentResult(Activity.RESULT_OK, Bundle().apply { putString("nickname", nickname) })
            pop()
        })
    }

    /** A cleared user (logged out, or the session ended) leaves the page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChange(event: UserInfoChangeEvent) {
        if (event.user == null) {
            popToRoot()
        }
    }
}
