package com.bratatro.yue.module.main

import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.magicwindow.MLinkAPIFactory
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.data.model.CheckUpdate
import com.bratatro.yue.utilitie.update.UpdateAppHttpUtil
import com.bratatro.yue.utilitie.update.UpdateHelper
import com.bratatro.yue.utilitie.update.UpdateListener
import com.github.carecluse.superutil.a_2
import com.github.carecluse.superutil.v
import com.gyf.barlibrary.ImmersionBar
import com.vector.update_app.UpdateAppBean
import org.greenrobot.eventbus.Subscribe

@MLinkDefaultRouter
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_single_frame)
    }

    override fun init(savedInstanceState: Bundle?) {
        a(false)
        ImmersionBar.with(this).a().a(true, 0.16f).f()
        super.init(savedInstanceState)
    }

    override fun initAction() {
        super.initAction()
        checkUpdate()
        //初始化
        MLinkAPIFactory.createAPI(this).deferredRouter()
        // MainFragment is added only when none is found, so a recreated activity does not stack a
        // second copy.
        if (a(MainFragment::class.java) == null) {
            a(R.id.fl_container, MainFragment.newInstance())
        }
    }

    /**
     * 检查版本
     */
    private fun checkUpdate() {
        UpdateHelper.create(this,
            "common/checkUpdate", UpdateAppHttpUtil()
        ) {
            this.a(HashMap<String, String>().apply {
                this["appType"] = "16"
                // The installed version is sent so the server can compare it with the latest.
                this["appVersion"] = a_2.f(this@MainActivity)
            })
            this.a(ContextCompat.getColor(this@MainActivity, R.color.orange))
        }.a(UpdateListener().apply {
            a {
                val update = v.a(it, CheckUpdate::class.java)
                // An appLevel of 0 or 1 reports an update and 1 also makes it forced. Any other
                // level reports no update.
                UpdateAppBean()
                    .setUpdate(if (update.appLevel == 0 || update.appLevel == 1) "Yes" else "No")
                    .setNewVersion(update.appVersion)
                    .setApkFileUrl(update.appUrl)
                    .setUpdateLog(update.updateDescription)
                    .setConstraint(update.appLevel == 1)
            }
        })
    }

    @Subscribe
    fun onTestEvent(str: String) {
    }

}
