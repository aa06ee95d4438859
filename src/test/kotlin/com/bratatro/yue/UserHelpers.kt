/*
 * Extension helpers on AppTest that sign in a user and walk to the mine and user-info screens. api
 * posts a JSON body straight to the test server with an optional token header and parses the
 * reply. signedIn and codeLogin use api to log in the way another device would, and signedIn then
 * stores the user in UserCache so the app starts already logged in. The open helpers build
 * MainActivity, switch tabs and poll until the wanted fragment is visible, so a test must sign in
 * before it opens a screen.
 */
package com.bratatro.yue

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.User
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment
import com.github.carecluse.superutil.EncryptUtils
import org.robolectric.Robolectric
import java.net.HttpURLConnection
import java.net.URL

/** Helpers of the login, mine, user-info and session tests. */

/** Calls the stand-in server directly (as another device or the store page would), returning its envelope. */
fun AppTest.api(path: String, params: Map<String, Any?>, token: String? = null): JSONObject {
    val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    token?.let { c.setRequestProperty("token", it) }
    c.outputStream.use { it.write(JSON.toJSONString(params).toByteArray()) }
    // The reply is read as UTF-8 and parsed as one JSON object. HttpURLConnection throws when
    // reading inputStream after an error status, so a failing request fails the test instead of
    // returning an envelope.
    return JSON.parseObject(c.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
}

/** A user signed in on this device earlier: logged in on the server and kept in the app's UserCache. */
fun AppTest.signedIn(phone: String = "13800138000", password: String? = "123456"): User {
    // With a password, its MD5 hex is sent to the register-by-password endpoint. A null password
    // logs in by SMS code instead, which the user-info tests use for an account that has no
    // password.
    val data = if (password != null) {
        api("user/registerByPassword", mapOf("phone" to phone, "password" to EncryptUtils.encryptMD5ToString(password))).getJSONObject("data")
    } else codeLogin(phone)
    val user = data.toJavaObject(User::class.java)
    // Putting the user in the cache is what makes the app treat this device as logged in, so call
    // this before building any activity.
    UserCache.getInstance().putUser(user)
    return user
}

/** [phone]'s user signs in with an SMS code on the server (as another device would); the server's user data. */
fun AppTest.codeLogin(phone: String): JSONObject {
    // A code must be requested first; lastSmsCode then reads back the code the server recorded for
    // this phone.
    api("user/sendSms", mapOf("phone" to phone, "type" to "2"))
    return api("user/registerByCode", mapOf("phone" to phone, "code" to server.lastSmsCode(phone))).getJSONObject("data")
}

/** The main screen with its mine tab chosen. */
fun AppTest.openMine(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Checking the radio button switches tabs through the group, and the fragment can show up
    // later, so its visibility is polled.
    main.findViewById<RadioGroup>(R.id.rg_home_tab).check(R.id.rb_mine)
    waitFor("mine tab") { find<MineFragment>(main)?.isVisible == true }
    return main
}

/** The user info page, opened from the mine tab. */
fun AppTest.openUserInfo(): MainActivity {
    val main = openMine()
    find<MineFragment>(main)!!.tap(R.id.ll_user_info)
    waitFor("user info") { find<UserInfoFragment>(main)?.isVisible == true }
    return main
}

/** [activity] starts the login screen. */
fun AppTest.loginStartedBy(activity: android.app.Activity) {
    // Waits for the next activity that the given one starts, and asserts by class name that it is
    // the login screen.
    org.junit.Assert.assertEquals(com.bratatro.yue.module.mine.login.LoginActivity::class.java.name,
        awaitStarted(activity, "login screen").component!!.className)
}

fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
