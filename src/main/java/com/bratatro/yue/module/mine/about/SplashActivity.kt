/*
 * Decides the first screen after launch, about one second after initAction runs. When the
 * installed version code is higher than the stored one, it saves the new code and opens
 * GuideActivity. Otherwise it passes the launch intent's data to the MLink router, or, with no
 * data, calls checkYYB and opens MainActivity only if that fails. finish is overridden so that
 * every exit fades.
 */
package com.bratatro.yue.module.mine.about

import android.content.Context
import android.content.Intent
import android.os.Handler

import cn.magicwindow.MLinkAPIFactory
import cn.magicwindow.mlink.YYBCallback

import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.module.main.MainActivity
import com.github.carecluse.superutil.SuperUtilHelper
import com.github.carecluse.superutil.PreferenceUtil

import kotlin.math.max

class SplashActivity : BaseActivity() {

    /**
     * The no-argument Handler posts to the looper of the thread that built the activity.
     */
    private val handler: Handler = Handler()

    private var endTime: Long = 0

    override fun initAction() {
        MLinkAPIFactory.createAPI(this).registerWithAnnotation(this)

        // Deadline for both branches: each post waits max(0, endTime - now), e.g. 970ms if 30ms
        // passed, and never a negative time.
        endTime = System.currentTimeMillis() + 1000

        navigateNext()
    }

    private fun navigateNext() {
        val version = SuperUtilHelper.getAppVersionCode(this)

        // Defaults to -1 so that, when nothing has been stored yet, any version code of 0 or more
        // counts as newer and shows the guide.
        val savedVersion = PreferenceUtil.getInt("version_code", -1)

        if (version > savedVersion) {
            // Saved before the guide is shown, so it appears once per version increase.
            PreferenceUtil.put("version_code", version)

            handler.postDelayed({
                startActivity(Intent(this, GuideActivity::class.java))
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }, max(0L, endTime - System.currentTimeMillis()))
        } else {
            /**
             * 检查应用宝
             */
            handler.postDelayed({
                // Launch data present: the router handles it and the splash closes.
                if (intent.data != null) {
                    MLinkAPIFactory.createAPI(this).router(this, intent.data)
                    finish()
                } else {
                    MLinkAPIFactory.createAPI(this).checkYYB(this, object : YYBCallback() {
                        override fun onSuccess() {
                            finish()
                        }

                        // Only this failure path opens MainActivity; onSuccess just closes the
                        // splash.
                        override fun onFailed(context: Context) {
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()
                        }
                    })
                }
            }, max(0L, endTime - System.currentTimeMillis()))
        }
    }

    /**
     * Covers every finish call, including those made inside the callbacks, so each exit uses the
     * same fade.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
