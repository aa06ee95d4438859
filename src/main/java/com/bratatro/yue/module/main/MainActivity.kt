/*
 * Entry activity that sets the status bar style, checks for an app update, starts deferred
 * deep-link routing and hosts MainFragment. initAction runs the update check first, then the
 * router, then adds the root fragment, and it adds MainFragment only if none is present. The
 * update response is parsed into a CheckUpdate and turned into the form the update library
 * expects.
 */
package com.bratatro.yue.module.main

import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.magicwindow.MLinkAPIFactory
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.data.model.CheckUpdate
import com.bratatro.yue.utilitie.CheckUpdateCallbacks
import com.bratatro.yue.utilitie.UpdateAppHelper
import com.bratatro.yue.utilitie.update.UpdateAppHttpUtil
import com.github.carecluse.superutil.JsonUtils
import com.github.carecluse.superutil.SuperUtilHelper
import com.gyf.barlibrary.ImmersionBar
import com.vector.update_app.UpdateAppBean
import org.greenrobot.eventbus.Subscribe

/**
 * Marks this activity as the MLink library's default router target.
 */
@MLinkDefaultRouter
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_single_frame)
    }

    /**
     * The status bar is made transparent with dark icons before the base init runs.
     */
    override fun init(savedInstanceState: Bundle?) {
        setDefaultStatusBar(false)
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true, 0.16f).init()
        super.init(savedInstanceState)
    }

    override fun initAction() {
        super.initAction()
        checkUpdate()
        //初始化
        MLinkAPIFactory.createAPI(this).deferredRouter()
        // Skipping the add when MainFragment already exists stops a duplicate after the activity
        // is recreated.
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance())
        }
    }

    /**
     * 检查版本
     */
    private fun checkUpdate() {
        UpdateAppHelper.createUpdateManager(this,
            "common/checkUpdate", UpdateAppHttpUtil()
        ) {
            // The request carries the app type and the current version name.
            setParams(HashMap<String, String>().apply {
                this["appType"] = "16"
                this["appVersion"] = SuperUtilHelper.getVersionName(this@MainActivity)
            })
            setThemeColor(ContextCompat.getColor(this@MainActivity, R.color.orange))
        }.checkNewApp(CheckUpdateCallbacks().apply {
            // appLevel 0 or 1 means an update is available, and 1 also makes it required. For
            // example, 1 gives "Yes" with constraint, 0 gives "Yes" without it, and any other
            // value gives "No".
            parser {
                val update = JsonUtils.parseObject(it, CheckUpdate::class.java)
                UpdateAppBean()
                    .setUpdate(if (update.appLevel == 0 || update.appLevel == 1) "Yes" else "No")
                    .setNewVersion(update.appVersion)
                    .setApkFileUrl(update.appUrl)
                    .setUpdateLog(update.updateDescription)
                    .setConstraint(update.appLevel == 1)
            }
        })
    }

    /**
     * EventBus subscriber for String events; it does nothing with them.
     */
    @Subscribe
    fun onTestEvent(str: String) {
    }

}
