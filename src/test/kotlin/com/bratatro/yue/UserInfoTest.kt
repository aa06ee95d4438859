/*
 * Robolectric tests of the user-info page reached from MainActivity's mine tab. Each test signs a
 * user in on the test server, opens the page and drives one of its rows. It then checks the
 * screens, UserCache and the server's own user and token maps. The avatar goes through the system
 * picker, whose result is fed back with receiveResult, and then through compression and upload.
 * Nickname and password changes open their own fragments and return to user info. Every step that
 * waits on a server reply or on navigation polls with waitFor.
 */
package com.bratatro.yue

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.main.MainFragment
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.password.ChangePwdFgt
import com.bratatro.yue.module.mine.password.SetPwdAct
import com.bratatro.yue.module.mine.userinfo.ChangeNicknameFgt
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment
import com.github.carecluse.superutil.EncryptUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** User info (avatar, nickname, password row, logout) and changing the password with an SMS code. */
class UserInfoTest : AppTest() {

    /**
     * Fails with a null assertion when the user-info fragment is not attached.
     */
    private fun info(main: MainActivity) = find<UserInfoFragment>(main)!!

    /**
     * Reads the server's stored user record by id, to check what the app actually sent.
     */
    private fun serverUser(id: Long) = server.state<Map<Long, JSONObject>>("users")[id]!!

    @Test
    fun theAvatarPickedInTheSystemPickerIsReencodedUploadedAndSet() {
        val user = signedIn()
        val main = openUserInfo()
        assertEquals("悦食客", info(main).text(R.id.tv_nickname))
        // The phone is shown masked, keeping its first three and last four digits: 13800138000
        // shows as 138****8000.
        assertEquals("138****8000", info(main).text(R.id.tv_link_phone))
        // Granting storage and camera first keeps the avatar tap from stopping at a permission
        // request before the picker starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        info(main).tap(R.id.iv_user_icon)
        waitFor("picker") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)

        val photo = File(app.cacheDir, "photo.png")
        // A 2000 by 1500 PNG is written as the picked file. The .jpg ending asserted below shows
        // that the upload was re-encoded rather than sent as picked.
        photo.outputStream().use { Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The cached avatar becomes a server /files/ URL only after the upload reply, so this poll
        // waits out both the compression and the upload.
        waitFor("avatar set") { UserCache.getInstance().queryUser()!!.avatar!!.contains("/files/") }
        val avatar = UserCache.getInstance().queryUser()!!.avatar!!
        assertEquals(avatar, serverUser(user.userId).getString("avatar"))
        assertTrue(avatar.endsWith(".jpg"))
        // Fetching the URL shows that the server stored a non-empty file, not just the link.
        assertTrue(URL(avatar).readBytes().isNotEmpty())

        // the compression failing (a file where its folder goes): the loading goes and the failure is told
        File(app.cacheDir, "luban_disk_cache").run { deleteRecursively(); writeText("") }
        info(main).tap(R.id.iv_user_icon)
        waitFor("picker again") { shadowOf(main).peekNextStartedActivityForResult() != null }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("failure told") { ShadowToast.showedToast("未知错误") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A failed upload leaves the avatar from the first pick in place.
        assertEquals(avatar, UserCache.getInstance().queryUser()!!.avatar)
    }

    @Test
    fun theNicknameIsChangedOnItsOwnPageAndABlankOneIsRefused() {
        val user = signedIn()
        val main = openUserInfo()
        info(main).tap(R.id.ll_nickname)
        waitFor("nickname page") { find<ChangeNicknameFgt>(main)?.isVisible == true }
        val field = find<ChangeNicknameFgt>(main)!!.requireView().findViewById<EditText>(R.id.et_nickname)
        assertEquals("悦食客", field.text.toString())
        // A field of only spaces counts as blank. The error is set at once, without a server call,
        // so it is asserted without waiting.
        field.setText("  ")
        find<ChangeNicknameFgt>(main)!!.tap(R.id.btn_save)
        assertEquals("请输入昵称", field.error.toString())
        field.setText("小悦")
        find<ChangeNicknameFgt>(main)!!.tap(R.id.btn_save)
        // The save pops back to user info showing the new name. The cache is polled separately
        // because it may be written after the screen has changed.
        waitFor("back on user info") { info(main).isVisible && info(main).text(R.id.tv_nickname) == "小悦" }
        assertEquals("小悦", serverUser(user.userId).getString("nickName"))
        waitFor("cache") { UserCache.getInstance().queryUser()!!.nickName == "小悦" }
        // Going back, the mine tab shows the new name as well.
        main.onBackPressed()
        waitFor("mine") { find<MineFragment>(main)!!.isVisible }
        assertEquals("小悦", find<MineFragment>(main)!!.text(R.id.tv_nickname))
    }

    @Test
    fun aPasswordIsChangedWithTheCodeSentToThePhoneAndAWrongCodeIsRefused() {
        val user = signedIn()
        val main = openUserInfo()
        assertEquals("去修改", info(main).text(R.id.tv_set_password))
        info(main).tap(R.id.ll_set_password)
        waitFor("change password") { find<ChangePwdFgt>(main)?.isVisible == true }
        val page = find<ChangePwdFgt>(main)!!
        page.tap(R.id.btn_send_sms)
        // The server must have issued a code before a different, wrong one can be chosen.
        waitFor("sms") { server.lastSmsCode("13800138000") != null }
        page.requireView().findViewById<EditText>(R.id.et_pwd).setText("abcdef")
        // Picks a code that differs from the one sent: 0000, or 1111 when 0000 happens to be the
        // real code.
        page.requireView().findViewById<EditText>(R.id.et_code).setText("0000".takeIf { it != server.lastSmsCode("13800138000") } ?: "1111")
        page.tap(R.id.btn_confirm)
        waitFor("refusal") { ShadowToast.showedToast("验证码错误或已过期") }
        // A refused code keeps the page open so that the user can retry.
        assertTrue(page.isVisible)

        page.requireView().findViewById<EditText>(R.id.et_code).setText(server.lastSmsCode("13800138000"))
        page.tap(R.id.btn_confirm)
        waitFor("back on user info") { info(main).isVisible }
        // The server stores the MD5 hex of the new password, which is how the app sends it.
        assertEquals(EncryptUtils.encryptMD5ToString("abcdef"), serverUser(user.userId).getString("password"))
        // a second visit is a new change, not the last one's outcome again
        info(main).tap(R.id.ll_set_password)
        waitFor("change password again") { find<ChangePwdFgt>(main)?.isVisible == true }
        // The always-true condition only gives the app's queued work a turn before the check
        // below, so a page that closed itself again on the previous result would already be gone.
        waitLaidOut("a moment") { true }
        assertTrue(find<ChangePwdFgt>(main)?.isVisible == true)
    }

    @Test
    fun aUserWithoutAPasswordIsOfferedToSetOne() {
        // A null password signs in by SMS code, so this account has no password and the row offers
        // to set one.
        signedIn("13900003333", null)
        val main = openUserInfo()
        assertEquals("去设置", info(main).text(R.id.tv_set_password))
        info(main).tap(R.id.ll_set_password)
        // Setting a first password starts a separate activity rather than the change fragment, and
        // it is read without waiting, so the start happens within the tap.
        assertEquals(SetPwdAct::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun logoutEndsTheSessionClearsTheUserAndGoesBackToTheRoot() {
        val user = signedIn()
        val main = openUserInfo()
        info(main).tap(R.id.ll_out_login)
        // The logout confirmation is the latest showing AppCompat AlertDialog; this is the
        // androidx class, not the framework one.
        val confirm = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both the cached user and the user-info fragment must be gone, so the poll covers the
        // logout request and the return to the root.
        waitFor("logged out") { UserCache.getInstance().queryUser() == null && find<UserInfoFragment>(main) == null }
        // The token has been removed from the server's token map, so the session ended on the
        // server and not only on the device.
        assertFalse(server.state<Map<String, Long>>("tokens").containsKey(user.token))
        assertTrue(find<MainFragment>(main)!!.isVisible)
        // With no cached user, the mine tab falls back to its logged-out label.
        assertEquals("登录/注册", find<MineFragment>(main)!!.text(R.id.tv_nickname))
    }
}
