/*
 * Shows the settings screen with the installed version name and a row that starts an update check.
 * A click on that row calls checkUpdate. checkUpdate builds an update manager for the
 * common/checkUpdate endpoint and attaches callbacks that show and hide the host activity's
 * loading indicator. It hands the server reply to UpdateBeanMapper, and LatestVersionToast covers
 * the no-new-version case.
 */
package com.bratatro.yue.module.mine.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.utilitie.CheckUpdateCallbacks
import com.bratatro.yue.utilitie.UpdateAppHelper
import com.bratatro.yue.utilitie.update.UpdateAppHttpUtil
import com.github.carecluse.superutil.SuperUtilHelper

class SettingFgt : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fgt_setting, container, false)

    override fun initView(view: View) {
        setTitle("")

        view.findViewById<LinearLayout>(R.id.ll_check_update).setOnClickListener {
            checkUpdate()
        }

        val versionText = view.findViewById<TextView>(R.id.tv_version)
        // The version name is read from the host activity, and checkUpdate sends the same value as
        // appVersion.
        versionText.text = SuperUtilHelper.getVersionName(_mActivity)
    }

    private fun checkUpdate() {
        val updateManager = UpdateAppHelper.createUpdateManager(_mActivity, "common/checkUpdate", UpdateAppHttpUtil()) {
            val map = HashMap<String, String>()
            map["appType"] = "16"
            map["appVersion"] = SuperUtilHelper.getVersionName(_mActivity)
            setParams(map)
            setThemeColor(ContextCompat.getColor(_mActivity, R.color.orange))
        }

        // The loading callbacks cast _mActivity to BaseActivity, so this fragment must be hosted
        // by a BaseActivity or the cast throws ClassCastException.
        val callbacks = CheckUpdateCallbacks().apply {
            before {
                (_mActivity as BaseActivity).showLoading()
            }
            after {
                (_mActivity as BaseActivity).hideLoading()
            }
            noNewVersion(LatestVersionToast)
            parser(UpdateBeanMapper)
        }

        updateManager.checkNewApp(callbacks)
    }

    companion object {
        @JvmStatic
        fun newInstance(): SettingFgt {
            return SettingFgt()
        }
    }
}
