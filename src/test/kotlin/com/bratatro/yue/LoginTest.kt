/*
 * Drives the login screen through Robolectric against the app's test server, in both of its modes.
 * In code mode it sends an SMS code and counts down the resend button. In password mode it logs in
 * with a password. A successful login fills UserCache and sets the push alias. A first code login
 * also starts the set-password screen. Most tests reach the screen the way a user would, by
 * tapping the user row of a signed-out mine tab. They then poll with waitFor, because the server's
 * answers arrive after the click returns.
 */
package com.bratatro.yue

import android.os.Looper
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import com.bratatro.yue.base.SimpleTitleWebActivity
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.login.LoginActivity
import com.bratatro.yue.module.mine.password.SetPwdAct
import com.github.carecluse.superutil.EncryptUtils
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Logging in (with the push alias), and setting a password after a code login. */
class LoginTest : AppTest() {

    /** The login screen as the mine tab opens it for a signed-out user. */
    private fun loginFromMine(): LoginActivity = loginScreenFromMine().get()

    /**
     * Opens the mine tab and taps the user row, and asserts that the intent it starts is for
     * LoginActivity. That same intent is then used to build the screen. The controller is
     * returned, not just the activity, so that a test can recreate the screen.
     */
    private fun loginScreenFromMine(): ActivityController<LoginActivity> {
        val main = openMine()
        find<MineFragment>(main)!!.tap(R.id.ll_user_info)
        val intent = nextStarted(main)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
    }

    private fun LoginActivity.edit(id: Int) = findViewById<EditText>(id)

    /**
     * Reads the private aliases map inside the PushAgent singleton by reflection. The test can
     * then see which alias the login set without a real push service.
     */
    @Suppress("UNCHECKED_CAST")
    private fun pushAliases() = PushAgent::class.java.getDeclaredField("aliases").apply { isAccessible = true }
        .get(PushAgent.getInstance(app)) as MutableMap<String, String>

    @Test
    fun codeLoginOfANewUserCountsDownKeepsTheUserSetsItsPushAliasAndAsksForAPassword() {
        // Emptied first, so that the alias checked after login can only have been set by this
        // login.
        pushAliases().clear()
        val login = loginFromMine()
        val send = login.findViewById<Button>(R.id.btn_send_sms)
        login.edit(R.id.et_phone).setText("13900001111")
        send.performClick()
        // Waits for both the server to have issued the code and the button to show the first tick
        // of the countdown, 59 seconds left.
        waitFor("sms") { server.lastSmsCode("13900001111") != null && send.text == "59秒后重发" }
        assertFalse(send.isEnabled)
        // each tick's redraw costs the paused looper a frame, so the 60 ticks end a little after 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertFalse(send.isEnabled)
        // After 58 s the button is still counting; 3 s more takes it past the full 60 ticks, back
        // to its first label and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("获取验证码", send.text)
        assertTrue(send.isEnabled)

        val right = server.lastSmsCode("13900001111")!!
        // Picks a code that surely differs from the issued one: "1111" if the server issued
        // "0000", else "0000".
        login.edit(R.id.et_code).setText(if (right == "0000") "1111" else "0000")
        login.findViewById<Button>(R.id.btn_login).performClick()
        waitFor("a wrong code refused") { ShadowToast.showedToast("验证码错误或已过期") }
        assertNull(UserCache.getInstance().queryUser())
        login.edit(R.id.et_code).setText(right)
        login.findViewById<Button>(R.id.btn_login).performClick()
        waitFor("login") { login.isFinishing && UserCache.getInstance().queryUser() != null }
        val user = UserCache.getInstance().queryUser()!!
        assertEquals("13900001111", user.phone)
        // A new user made by a code login has no password yet, which is why the set-password
        // screen is expected to start next.
        assertFalse(user.passwordIsSet!!)
        assertTrue(user.token!!.isNotEmpty())
        // The push alias under the "umeng_alias" type must be the user's pushToken.
        assertEquals(user.pushToken, pushAliases()["umeng_alias"])
        assertEquals(SetPwdAct::class.java.name, nextStarted(login)!!.component!!.className)
    }

    @Test
    fun aLoginScreenTurnedDuringTheCountdownKeepsItsOneSecondPace() {
        val screen = loginScreenFromMine()
        screen.get().edit(R.id.et_phone).setText("13900001111")
        screen.get().findViewById<Button>(R.id.btn_send_sms).performClick()
        waitFor("sms") { screen.get().findViewById<Button>(R.id.btn_send_sms).text == "59秒后重发" }
        // recreate() stands in for a rotation. After 10 s of main-looper time on the new instance,
        // the label must still be counting at one per second. From 59 that means 48 to 50 left,
        // which allows for the frame cost noted above.
        val turned = screen.recreate().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val left = turned.findViewById<Button>(R.id.btn_send_sms).text.toString()
        assertTrue(left, left.removeSuffix("秒后重发").toInt() in 48..50)
    }

    @Test
    fun setPasswordAfterACodeLoginTakesSixToEightCharactersOrNextTime() {
        // signedIn with a null password makes a user without one, the state in which SetPwdAct is
        // shown.
        signedIn("13900002222", null)
        val set = Robolectric.buildActivity(SetPwdAct::class.java).setup().get()
        val pwd = set.findViewById<EditText>(R.id.et_pwd)
        // Five characters are refused with a field error, and the request is never sent; six are
        // accepted.
        pwd.setText("12345")
        set.findViewById<Button>(R.id.btn_confirm).performClick()
        assertEquals("请输入6-8位密码", pwd.error.toString())
        pwd.setText("654321")
        set.findViewById<Button>(R.id.btn_confirm).performClick()
        waitFor("password set") { set.isFinishing }
        waitFor("cache") { UserCache.getInstance().queryUser()!!.passwordIsSet == true }
        // Calls the server directly with the MD5 hex of the new password, as the app sends it, and
        // expects resultCode 200 back.
        val back = api("user/registerByPassword", mapOf("phone" to "13900002222", "password" to EncryptUtils.encryptMD5ToString("654321")))
        assertEquals(200, back.getIntValue("resultCode"))

        val later = Robolectric.buildActivity(SetPwdAct::class.java).setup().get()
        // "Next time" closes the screen without sending anything, so there is nothing to wait for.
        later.findViewById<android.view.View>(R.id.btn_set_next_time).performClick()
        assertTrue(later.isFinishing)
    }

    @Test
    fun passwordLoginOfAUserWithAPasswordEndsThereAndAWrongOneIsRefusedAsTheServerSays() {
        val login = loginFromMine()
        login.findViewById<android.view.View>(R.id.tv_switch_login).performClick()
        login.edit(R.id.et_phone).setText("13800138000")
        // In password mode the code field holds the password. "000000" is refused with the
        // server's message, and the screen stays open with no user cached.
        login.edit(R.id.et_code).setText("000000")
        login.findViewById<Button>(R.id.btn_login).performClick()
        waitFor("refusal") { ShadowToast.showedToast("手机号或密码错误") }
        assertFalse(login.isFinishing)
        assertNull(UserCache.getInstance().queryUser())

        login.edit(R.id.et_code).setText("123456")
        login.findViewById<Button>(R.id.btn_login).performClick()
        waitFor("login") { login.isFinishing && UserCache.getInstance().queryUser() != null }
        assertEquals("悦食客", UserCache.getInstance().queryUser()!!.nickName)
        // This user already has a password, so the login only finishes the screen and starts
        // nothing more.
        assertNull(nextStarted(login))
    }

    @Test
    fun theFormChecksThePhoneAndKeepsEachModesInput() {
        val login = loginFromMine()
        val phone = login.edit(R.id.et_phone)
        val code = login.edit(R.id.et_code)
        login.findViewById<Button>(R.id.btn_send_sms).performClick()
        // Both phone checks fail before any request is made: an empty phone first, then a 10-digit
        // number not starting with 1.
        assertEquals("请输入手机号！", phone.error.toString())
        phone.setText("2380013800")
        login.findViewById<Button>(R.id.btn_send_sms).performClick()
        assertEquals("手机号格式错误！", phone.error.toString())
        phone.setText("13800138000")
        login.findViewById<Button>(R.id.btn_login).performClick()
        assertEquals("请输入验证码！", code.error.toString())
        shadowOf(Looper.getMainLooper()).idle()
        // The looper is drained first, so a late SMS request would already have reached the
        // server; none did for the bad number.
        assertNull(server.lastSmsCode("2380013800"))

        code.setText("123456789")
        // In code mode the field takes at most 4 characters, so the longer input is cut to "1234".
        assertEquals("1234", code.text.toString())
        login.findViewById<android.view.View>(R.id.tv_switch_login).performClick()
        // Switching to password mode empties the field, makes it a text password and hides the
        // send button.
        assertEquals("", code.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, code.inputType)
        assertFalse(login.findViewById<Button>(R.id.btn_send_sms).isShown)
        code.setText("secret")
        login.findViewById<android.view.View>(R.id.tv_switch_login).performClick()
        // Each mode keeps its own input: switching back restores "1234", and switching again
        // restores "secret".
        assertEquals("1234", code.text.toString())
        login.findViewById<android.view.View>(R.id.tv_switch_login).performClick()
        assertEquals("secret", code.text.toString())
    }

    @Test
    fun theAgreementOpensInTheWebPage() {
        val login = loginFromMine()
        login.findViewById<android.view.View>(R.id.tv_agreement).performClick()
        val page = awaitStarted(login, "agreement")
        assertEquals(SimpleTitleWebActivity::class.java.name, page.component!!.className)
        assertEquals("用户协议", page.getStringExtra("title"))
        // The agreement goes to SimpleTitleWebActivity as a title extra and an HTML content extra,
        // not as a URL.
        assertTrue(page.getStringExtra("content")!!.startsWith("<h3>用户协议</h3>"))
    }
}
