/*
 * Drives the app's update check through Robolectric and the test server. A test builds
 * MainActivity, or the Settings page reached from the mine tab, and polls the shown dialogs until
 * the upgrade prompt appears. It then checks the prompt's text and cancelability and the installer
 * intent its positive button leads to. Before the activity is built, one test edits the server's
 * release list and another rewrites the installed version name, because the check runs during
 * setup. Dialogs and toasts are read back through Robolectric's shadows.
 */
package com.bratatro.yue

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.about.SettingFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The update check, automatic on the main screen and by hand in Settings. */
class UpdateTest : AppTest() {

    /**
     * Returns the most recent AlertDialog that is still showing and whose title contains the
     * upgrade question. Other alert dialogs and dismissed ones are skipped, and null means none is
     * up yet, which is what waitFor polls on.
     */
    private fun updateDialog(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).title?.contains("是否升级") == true }

    /**
     * Overwrites the versionName that the package manager reports for the app's own package, so
     * the app reads this value as the installed version.
     */
    private fun installedVersion(name: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = name
    }

    @Test
    fun mainScreenOffersTheNewerReleaseAndInstallsItsDownload() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("update dialog") { updateDialog() != null }
        val dialog = updateDialog()!!
        assertEquals("是否升级到1.3.0版本？", shadowOf(dialog).title)
        assertEquals("1. 优化下单流程\n2. 修复已知问题", shadowOf(dialog).message)
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        waitFor("installer") {
            // Pulls started intents until nextStarted gives null and keeps the first ACTION_VIEW
            // one. The poll repeats until the download has finished and the view intent has been
            // started.
            install = generateSequence { nextStarted(main) }.firstOrNull { it.action == Intent.ACTION_VIEW }
            install != null
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The intent's file path points at the saved package, so reading it back shows that the
        // bytes served for 1.3.0 are what the installer is handed.
        assertEquals("stand-in package app-1.3.0.apk", File(install!!.data!!.path!!).readText())
    }

    @Test
    fun aForcedReleaseCannotBeDismissed() {
        // A forced release entry must be in the server config before the activity is built. The
        // prompt still offers 1.3.0, but it can no longer be dismissed.
        server.state<JSONObject>("config").getJSONArray("releases")
            .add(JSONObject().fluentPut("appType", 16).fluentPut("appVersion", "1.2.5").fluentPut("forced", true))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("update dialog") { updateDialog() != null }
        val dialog = updateDialog()!!
        assertEquals("是否升级到1.3.0版本？", shadowOf(dialog).title)
        assertFalse(shadowOf(dialog).isCancelable)
        // getButton still returns the negative button, so it is hidden rather than absent; a null
        // button would fail here with an exception instead.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
    }

    @Test
    fun settingsCheckSaysTheAppIsLatestWhenNothingIsNewer() {
        // Setting the installed version equal to the offered release is what makes the manual
        // check find nothing newer.
        installedVersion("1.3.0")
        val main = openMine()
        find<MineFragment>(main)!!.tap(R.id.ll_setting)
        waitFor("settings") { find<SettingFgt>(main)?.view != null }
        val settings = find<SettingFgt>(main)!!.requireView()
        assertEquals("1.3.0", settings.findViewById<android.widget.TextView>(R.id.tv_version).text)
        settings.findViewById<android.view.View>(R.id.ll_check_update).performClick()
        waitFor("latest toast") { ShadowToast.showedToast("您已经是最新版本了") }
        assertNull(updateDialog())
        // Besides showing no prompt, the check must close its progress dialog once the answer
        // arrives.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().none { it.isShowing })
    }
}
