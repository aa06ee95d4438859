/*
 * Covers the mine tab and the pages it opens, each as a fragment inside MainActivity and never as
 * a new activity. These are the user summary, order counts, red packets and stored collection. A
 * signed-out tab sends every entry to LoginActivity, and after login it shows the summary the
 * server returns. The tests set up data through the server first, with signedIn, placeOrder,
 * payOnServer and direct api calls, and then open the tab. They poll until its views show the
 * server's answer. Pages that lead elsewhere end on the home tab, which homeTabShown checks by
 * both the checked radio button and the visible HomeFgt.
 */
package com.bratatro.yue

import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.about.SettingFgt
import com.bratatro.yue.module.mine.collection.CollectionStoreFgt
import com.bratatro.yue.module.mine.login.LoginActivity
import com.bratatro.yue.module.mine.redpacket.MyRedPacketFgt
import com.bratatro.yue.module.mine.redpacket.MyRedpacketListFgt
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment
import com.bratatro.yue.module.order.orderlist.OrderFgt
import com.bratatro.yue.module.store.home.StoreHomeFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The mine tab, my red packets and my collection. */
class MineTest : AppTest() {

    private fun mine(main: MainActivity) = find<MineFragment>(main)!!

    /**
     * Both conditions are needed: a checked radio button alone does not prove that the home
     * fragment is showing.
     */
    private fun homeTabShown(main: MainActivity) =
        main.findViewById<RadioGroup>(R.id.rg_home_tab).checkedRadioButtonId == R.id.rb_home_pager && find<HomeFgt>(main)?.isVisible == true

    @Test
    fun signedOutTheTabLeadsToLoginAndAfterItShowsTheUsersSummaryFromTheServer() {
        val main = openMine()
        assertEquals("登录/注册", mine(main).text(R.id.tv_nickname))
        // Signed out, even the red packet entry starts the login screen; the test logs in through
        // it by password.
        mine(main).tap(R.id.ll_red_packet)
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted(main)).setup().get()
        login.findViewById<View>(R.id.tv_switch_login).performClick()
        login.findViewById<android.widget.EditText>(R.id.et_phone).setText("13800138000")
        login.findViewById<android.widget.EditText>(R.id.et_code).setText("123456")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The summary loads after login, so it waits for the red packet count. The phone is then
        // shown masked, with its middle four digits hidden.
        waitFor("summary") { mine(main).text(R.id.tv_red_packet_count) == "2" }
        assertEquals("悦食客", mine(main).text(R.id.tv_nickname))
        assertEquals("138****8000", mine(main).text(R.id.tv_phone))
        assertEquals("0", mine(main).text(R.id.tv_collection_count))
    }

    @Test
    fun signedInTheTabCountsUnpaidAndUnusedOrdersAndEachEntryOpensItsPage() {
        val user = signedIn()
        // One unpaid order for store 1 makes the pending-payment count 1. An empty text, not "0",
        // stands for no unused orders.
        val order = placeOrder(user, 1, 101L to 1)
        val main = openMine()
        waitFor("counts") { mine(main).text(R.id.tv_pending_pay_count) == "1" }
        assertEquals("", mine(main).text(R.id.tv_pending_use_count))
        payOnServer(user, order)
        // Each entry must show its page as a visible fragment, and back must return to the mine
        // tab before the next entry is tapped.
        for ((id, page) in listOf(R.id.ll_user_info to UserInfoFragment::class.java, R.id.ll_all_order to OrderFgt::class.java,
            R.id.ll_pending_pay to OrderFgt::class.java, R.id.ll_red_packet to MyRedPacketFgt::class.java,
            R.id.ll_collection to CollectionStoreFgt::class.java, R.id.ll_setting to SettingFgt::class.java)) {
            mine(main).tap(id)
            waitFor("${page.simpleName}") { fragments(main).any { page.isInstance(it) && it.isVisible } }
            // The pending-payment entry opens the order page on its second tab.
            if (id == R.id.ll_pending_pay) {
                assertEquals(1, find<OrderFgt>(main)!!.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
            }
            main.onBackPressed()
            waitFor("back on mine") { mine(main).isVisible }
        }
        // None of the entries started an activity.
        assertTrue(nextStarted(main) == null)
        // The order was paid on the server while the pages were visited. The counts refresh when
        // the tab shows again: unused becomes 1 and unpaid clears.
        waitFor("counts after paying") { mine(main).text(R.id.tv_pending_use_count) == "1" }
        assertEquals("", mine(main).text(R.id.tv_pending_pay_count))
    }

    /**
     * Each tab of the red packet page is a MyRedpacketListFgt told apart by its "index" argument.
     * 0 is the unused list and 1 is the used and expired list.
     */
    private fun redPacketList(main: MainActivity, index: Int): RecyclerView =
        fragments(main).filterIsInstance<MyRedpacketListFgt>().first { it.arguments!!.getInt("index") == index }
            .requireView().findViewById(R.id.recycler_view)

    @Test
    fun redPacketsListUnusedAndUsedOrExpiredOnesAndAnUnusedOneLeadsHome() {
        signedIn()
        val main = openMine()
        mine(main).tap(R.id.ll_red_packet)
        waitFor("red packets") { find<MyRedPacketFgt>(main)?.isVisible == true }
        val unused = redPacketList(main, 0)
        waitLaidOut("unused") { unused.childCount == 2 }
        assertEquals(listOf("满50减8", "满200减30"), rowTexts(unused, R.id.tv_redpacket_name))
        assertEquals(listOf("满50.00元可用", "满200.00元可用"), rowTexts(unused, R.id.tv_limit_price))
        assertTrue(unused.getChildAt(0).findViewById<View>(R.id.tv_use).isShown)

        find<MyRedPacketFgt>(main)!!.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val used = redPacketList(main, 1)
        waitLaidOut("used") { rowTexts(used, R.id.tv_redpacket_name) == listOf("过期红包") }
        assertTrue(used.getChildAt(0).findViewById<View>(R.id.iv_status).isShown)
        assertTrue(!used.getChildAt(0).findViewById<View>(R.id.tv_use).isShown)
        // Tapping an expired packet does nothing. One layout pass is allowed, and then the red
        // packet page must still be showing.
        used.getChildAt(0).performClick()
        waitLaidOut("a moment") { true }
        assertTrue(find<MyRedPacketFgt>(main)!!.isVisible)

        find<MyRedPacketFgt>(main)!!.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        // Tapping an unused packet leaves the red packet page and goes to the home tab to spend
        // it.
        unused.getChildAt(1).performClick()
        waitFor("home tab") { homeTabShown(main) }
        assertTrue(find<MyRedPacketFgt>(main) == null)
    }

    private fun openCollection(main: MainActivity): View {
        mine(main).tap(R.id.ll_collection)
        waitFor("collection") { find<CollectionStoreFgt>(main)?.view != null }
        return find<CollectionStoreFgt>(main)!!.requireView()
    }

    /**
     * type 1 on the toggle endpoint collects the store for the token's user, one call per store
     * id.
     */
    private fun collected(token: String, vararg storeIds: Long) =
        storeIds.forEach { api("goods/addOrDeleteCollection", mapOf("storeId" to it, "type" to 1), token) }

    @Test
    fun theCollectionListsCollectedStoresNewestFirstAndRemovesOne() {
        val user = signedIn()
        collected(user.token!!, 1, 2)
        val main = openMine()
        waitFor("count") { mine(main).text(R.id.tv_collection_count) == "2" }
        val list = openCollection(main).findViewById<RecyclerView>(R.id.rv_collection_store)
        // Store 2 was collected last, so it comes first.
        waitLaidOut("stores") { rowTexts(list, R.id.tv_name) == listOf("老街火锅", "湖畔小馆") }

        list.getChildAt(0).findViewById<View>(R.id.tv_delete_collect).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitLaidOut("removed") { rowTexts(list, R.id.tv_name) == listOf("湖畔小馆") }
        // The removal reached the server: only store 1 is left in its collection.
        assertEquals(listOf(1L), server.state<List<JSONObject>>("collections").map { it.getLongValue("storeId") })

        list.getChildAt(0).findViewById<View>(R.id.content).performClick()
        waitFor("store page") { find<StoreHomeFgt>(main)?.isVisible == true }
        assertEquals(1L, find<StoreHomeFgt>(main)!!.arguments!!.getLong("storeId"))
    }

    @Test
    fun theCollectionLoadsItsNextPageWhenTheListReachesItsEnd() {
        val user = signedIn()
        server.addStoresLike(1, 11)
        // Collects store 1 and then ids 101 to 111, twelve in all. That fills a first page of 10
        // and leaves 2 for the next.
        collected(user.token!!, 1, *LongArray(11) { 101L + it })
        val main = openMine()
        val list = openCollection(main).findViewById<RecyclerView>(R.id.rv_collection_store)
        waitLaidOut("first page") { list.adapter!!.itemCount == 10 }
        // Scrolling to the tenth row, the last of the first page, loads the second page.
        list.scrollToPosition(9)
        waitLaidOut("second page") { list.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        // Store 1 was collected first, so with newest first it is the very last row.
        waitLaidOut("the last store") { rowTexts(list, R.id.tv_name).lastOrNull() == "湖畔小馆" }
    }

    @Test
    fun anEmptyCollectionSendsTheUserToTheHomeTab() {
        signedIn()
        val main = openMine()
        val empty = openCollection(main)
        // With nothing collected, the list shows its empty view, and the empty view's button leads
        // to the home tab.
        waitLaidOut("empty view") { empty.findViewById<View>(R.id.tv_look_more_store)?.isShown == true }
        empty.findViewById<View>(R.id.tv_look_more_store).performClick()
        waitFor("home tab") { homeTabShown(main) }
    }
}
