/*
 * Covers what the app does when the session or the network goes wrong, plus state kept across
 * starts. Each test signs in, changes state on the server through api calls behind the app's back,
 * then opens a screen and waits for the app's reaction. A revoked token must clear the stored user
 * and cart and start login, an unreachable server must keep the user and show a toast, the store
 * calendar must follow the server's clock, and a reopened ObjectBox store must still hold the
 * user. The last test checks that the Sophix stub application hands start-up to YueApplication,
 * with Bugly and the default box store set up.
 */
package com.bratatro.yue

import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.base.SophixStubApplication
import com.bratatro.yue.base.YueApplication
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.MyObjectBox
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.userinfo.ChangeNicknameFgt
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.stubserver.StubServer
import com.bratatro.yue.utilitie.utils.SystemTimeUtil
import com.tencent.bugly.crashreport.CrashReport
import io.objectbox.BoxStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Session end and errors, server time, local storage, start-up SDKs. */
class SessionTest : AppTest() {

    @Test
    fun aTokenTheServerNoLongerKnowsClearsTheUserAndTheCartAndSendsToLogin() {
        val user = signedIn()
        // A goods row in the local cart, so the sign-out path can be seen emptying it.
        GoodsDBMgt.getInstance().putGoods(Goods().apply { goodsId = 102; storeId = 1; buyCount = 2 })
        // Ending the session on the server leaves the app holding a token the server no longer
        // accepts.
        api("user/exitLogin", mapOf("token" to user.token))
        val main = openMine()
        loginStartedBy(main)
        // The nickname field falls back to the sign-in prompt once the user is cleared.
        waitFor("signed out") { find<MineFragment>(main)!!.text(R.id.tv_nickname) == "登录/注册" }
        assertEquals(null, UserCache.getInstance().queryUser())
        assertEquals(0L, GoodsDBMgt.getInstance().goodsBox.count())
    }

    @Test
    fun aSessionEndingOnAUserPageLeavesItForLogin() {
        val user = signedIn()
        val main = openUserInfo()
        find<UserInfoFragment>(main)!!.tap(R.id.ll_nickname)
        waitFor("nickname page") { find<ChangeNicknameFgt>(main)?.isVisible == true }
        api("user/exitLogin", mapOf("token" to user.token))
        // The save goes out with the revoked token, so the nickname on the server keeps its old
        // value, checked below.
        find<ChangeNicknameFgt>(main)!!.requireView().findViewById<android.widget.EditText>(R.id.et_nickname).setText("小悦")
        find<ChangeNicknameFgt>(main)!!.tap(R.id.btn_save)
        loginStartedBy(main)
        // Both user pages are popped, so the Mine tab is back on top.
        waitFor("back at the root") { find<UserInfoFragment>(main) == null && find<ChangeNicknameFgt>(main) == null }
        assertTrue(find<MineFragment>(main)!!.isVisible)
        assertEquals("悦食客", server.state<Map<Long, com.alibaba.fastjson.JSONObject>>("users")[user.userId]!!.getString("nickName"))
    }

    @Test
    fun aServerOutOfReachIsToldAndKeepsTheUser() {
        signedIn()
        // With the server stopped, every request fails to connect.
        server.stop()
        val main = openMine()
        waitFor("toast") { ShadowToast.showedToast("连接失败") }
        assertEquals("悦食客", UserCache.getInstance().queryUser()!!.nickName)
        assertEquals("悦食客", find<MineFragment>(main)!!.text(R.id.tv_nickname))
        // No login screen is started, so a network failure is not treated as a lost session.
        assertEquals(null, nextStarted(main))
    }

    @Test
    fun theStoreCalendarCountsDaysByTheServersClock() {
        // The server clock is set to 08:00 one day ahead, so the 今天 and 明天 labels below must come
        // from the server's day, not the device's.
        serverClockAt(8, 0, days = 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("home tab") { find<HomeFgt>(main)?.view != null }
        find<HomeFgt>(main)!!.startFragment(StoreHomeFgt.newInstance(1))
        waitFor("store home") { find<StoreHomeFgt>(main)?.view != null }
        val days = find<StoreHomeFgt>(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_discount_calendar)
        waitLaidOut("calendar") { days.childCount > 1 }
        assertEquals(listOf("今天", "明天"), rowTexts(days, R.id.tv_time_name).take(2))
        // After loading, the app's clock must read within a minute of the server's.
        assertTrue(Math.abs(SystemTimeUtil.currentTimeMillis() - StubServer.now()) < 60_000)
    }

    @Test
    fun theSignedInUserIsStillThereWhenTheAppStartsAgain() {
        signedIn()
        // the next start: the store is opened again from its files, the managers made anew
        BoxStore.getDefault().close()
        BoxStore.clearDefaultStore()
        // Nulling the static instance field by reflection drops the cached UserCache together with
        // its hold on the closed store.
        UserCache::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The generated MyObjectBox builder reopens the default store with the same application
        // context, so it reads the files the closed store wrote.
        MyObjectBox.builder().androidContext(app).buildDefault()
        val again = openMine()
        // The summary count shows only once the reopened user's session is used against the
        // server, so this proves more than a cached name.
        waitFor("summary") { find<MineFragment>(again)!!.text(R.id.tv_red_packet_count) == "2" }
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****8000", find<MineFragment>(again)!!.text(R.id.tv_phone))
    }

    @Test
    fun startUpHandsTheAppToYueApplicationWithBuglyAndSophixSetUp() {
        assertTrue(app is SophixStubApplication)
        assertNotNull(YueApplication.getInstance())
        // Reading the app id back shows CrashReport was initialised with the value the app
        // configures.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
        assertNotNull(BoxStore.getDefault())
    }
}
