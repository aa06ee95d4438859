/*
 * Shared steps for the store, menu, cart and scan tests, written as AppTest extensions so they can
 * reach the server and the wait helpers. The time helpers put both the device zone and the server
 * clock on China time, so a card's hour and minute convert to the same epoch millis the server
 * stores as useTime. The navigation helpers chain: mainInHangzhou starts the main activity at a
 * fixed location, openStoreFromHome taps a named store from it, and openMenuOfStore1 grabs a card
 * first so the store page offers the menu. The view helpers read popups from the window manager's
 * shadow, badges from a view's siblings and menu rows by adapter position.
 */
package com.bratatro.yue

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.module.cart.ShoppingCartFragment
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.store.menu.MenuGoodsListAdapter
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.stubserver.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import q.rorbin.badgeview.QBadgeView
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone

/** Helpers of the store, menu, cart and scan tests. */

private val CN = ZoneOffset.ofHours(8)

/** The device sits in China (the stand-in's days and the app's times are UTC+8). */
class ChinaTimeZone : ExternalResource() {
    // Null until before runs; after restores it so later tests keep their original default zone.
    private var saved: TimeZone? = null
    override fun before() {
        saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    }

    override fun after() = TimeZone.setDefault(saved)
}

/** Sets the stand-in's clock to [hour]:[minute] on the day [days] after its first day (China time). */
fun serverClockAt(hour: Int, minute: Int, days: Long = 0) {
    // Stored as a difference from the real clock, so adding it to System.currentTimeMillis gives
    // the chosen moment; at a real 10:00 China time, asking for 18:00 today stores eight hours in
    // millis.
    StubServer.clockOffset = LocalDate.now(CN).plusDays(days).atTime(hour, minute).toInstant(CN).toEpochMilli() - System.currentTimeMillis()
}

/** The id of store [storeId]'s discount card for table [table] at [hour]:[minute], [days] after the first day. */
fun AppTest.cardId(storeId: Long, table: String, hour: Int, minute: Int, days: Long = 0): Long {
    // Uses the same conversion as serverClockAt, so use equals the slot's stored useTime to the
    // millisecond; first throws if no slot matches.
    val use = LocalDate.now(CN).plusDays(days).atTime(hour, minute).toInstant(CN).toEpochMilli()
    return server.state<Map<Long, JSONObject>>("slots").values.first {
        it.getLongValue("storeId") == storeId && it.getString("tableName") == table && it.getLongValue("useTime") == use
    }.getLongValue("storeDiscountId")
}

/** [token]'s user grabs card [cardId] and orders the must-order tea of store 1 with it (unpaid); the order id. */
fun AppTest.unpaidOrderAtStore1(token: String, cardId: Long): Long {
    // The card is grabbed first, then an order is saved for one goods 101 at 3.0 with a payment of
    // 5.0; the order id comes from the response's data.
    api("goods/grabCard", mapOf("storeDiscountId" to cardId), token)
    val goods = listOf(mapOf("goodsId" to 101, "buyCount" to 1, "totalPrice" to 3.0))
    return api("order/saveOrder", mapOf("storeId" to 1, "paymentAmount" to 5.0, "goodsList" to goods), token)
        .getJSONObject("data").getLongValue("orderId")
}

/** Another user (phone [phone]) signs in on another device; their token. */
fun AppTest.otherUserToken(phone: String = "13900000001"): String = codeLogin(phone).getString("token")

/** The main screen started in Hangzhou, once its home tab shows. */
fun AppTest.mainInHangzhou(): MainActivity {
    // The location is set before the activity is built, so its first home load is for Hangzhou.
    placeUserAt(30.27, 120.16, "杭州市")
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor("home tab") { find<HomeFgt>(main)?.view != null }
    return main
}

/** The main screen in Hangzhou, its home tab's store [name] tapped; the store page once it shows the store. */
fun AppTest.openStoreFromHome(name: String): Pair<MainActivity, StoreHomeFgt> {
    val main = mainInHangzhou()
    val rows = find<HomeFgt>(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_all_store)
    // Waits until the named store has a laid-out row; names are in child order, so indexOf gives
    // the child to click.
    waitLaidOut("stores") { name in rowTexts(rows, R.id.tv_name) }
    rows.getChildAt(rowTexts(rows, R.id.tv_name).indexOf(name)).performClick()
    // Matching the shown name, not just the page's presence, waits until the store's data has
    // loaded.
    waitLaidOut("$name's page") { find<StoreHomeFgt>(main)?.view?.findViewById<TextView>(R.id.tv_store_name)?.text == name }
    return main to find<StoreHomeFgt>(main)!!
}

/** A signed-in user holding store 1's 6.8 card for 18:00 opens the menu from the store page's card panel. */
fun AppTest.openMenuOfStore1(): Pair<MainActivity, View> {
    val user = signedIn()
    // The clock is set to 10:45 before grabbing the 18:00 card.
    serverClockAt(10, 45)
    api("goods/grabCard", mapOf("storeDiscountId" to cardId(1, "A1", 18, 0)), user.token)
    val (main, page) = openStoreFromHome("湖畔小馆")
    val panel = page.requireView().findViewById<View>(R.id.card_discount)
    // The held-card panel is the way into the menu, so it must be shown before it is clicked.
    waitLaidOut("held card") { panel.isShown }
    panel.performClick()
    return main to menuOf(main)
}

/** The store menu on top of [main], once it lists its goods. */
fun AppTest.menuOf(main: MainActivity): View {
    // Elvis binds tighter than the comparison, so a missing fragment or list counts as zero rows
    // and the wait goes on.
    waitLaidOut("menu") { find<StoreMenuFgt>(main)?.view?.findViewById<RecyclerView>(R.id.rv_goods)?.childCount ?: 0 > 0 }
    return find<StoreMenuFgt>(main)!!.requireView()
}

/** The cart tab of [main] chosen, once it lists one store; its view. */
fun AppTest.cartTabWithOneStore(main: MainActivity): View {
    main.findViewById<android.widget.RadioGroup>(R.id.rg_home_tab).check(R.id.rb_shopping_cart)
    waitLaidOut("cart") { find<ShoppingCartFragment>(main)?.view?.findViewById<RecyclerView>(R.id.rv_cart)?.childCount == 1 }
    return find<ShoppingCartFragment>(main)!!.requireView()
}

/** The view [id] of goods [goodsId]'s row in the menu, scrolled into sight. */
fun AppTest.menuGoods(menu: View, goodsId: Long, id: Int): View {
    val list = menu.findViewById<RecyclerView>(R.id.rv_goods)
    // the menu's goods may still be on their way when the menu shows its card
    var at = -1
    waitLaidOut("row of $goodsId") {
        // Rows are matched by the goodsId inside each item's GoodsWrapper; items of other kinds
        // give null and never match.
        at = (list.adapter as MenuGoodsListAdapter).data.indexOfFirst { (it.data as? GoodsWrapper)?.goods?.goodsId == goodsId }
        // Scrolling inside the wait lets a later pass find the holder once the scrolled row is
        // laid out.
        if (at >= 0) list.scrollToPosition(at)
        // at lives outside the lambda so the position found on the last pass is used for the
        // lookup below.
        at >= 0 && list.findViewHolderForAdapterPosition(at) != null
    }
    return list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById(id)
}

/**
 * The row is looked up again for every tap rather than reusing one view.
 */
fun AppTest.tapGoods(menu: View, goodsId: Long, id: Int, times: Int = 1) = repeat(times) { menuGoods(menu, goodsId, id).performClick() }

/** The view [id] of a popup window shown over [activity], or null. */
fun popupView(activity: Activity, id: Int): View? =
    Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.mapNotNull { it.findViewById<View>(id) }.lastOrNull()

/**
 * The nullable cast turns a missing view into null; a view that is not a TextView throws.
 */
fun popupText(activity: Activity, id: Int) = (popupView(activity, id) as TextView?)?.text?.toString()

/** The number of the badge bound to [target]. */
fun badgeOn(target: View): Int = (target.parent as ViewGroup).let { box ->
    (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<QBadgeView>().single().badgeNumber
}

/**
 * Throws if the id is not found, since text is read off the looked-up view.
 */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
