/*
 * Shared steps for the order, pay and order-list tests. They either drive the UI to an order page
 * or place and pay orders straight through the stub server's API, and they read the server's
 * stored orders for assertions. Most helpers wait for asynchronous loads before returning, so
 * callers can use the returned fragment or list at once. The dialog helpers read the shown dialogs
 * from Robolectric's shadow and act on the newest one that is showing.
 */
package com.bratatro.yue

import android.view.View
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.data.model.User
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.order.orderlist.OrderFgt
import com.bratatro.yue.module.order.orderlist.OrderListFragment
import com.bratatro.yue.stubserver.StubServer
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.module.store.home.DiscountCardAdapter

/** Helpers of the order, pay and order-list tests. */

/** From 湖畔小馆's page, opened from the home list: grab the first card of the calendar's second day, start ordering
 * from the grab popup, pick [goods] (goodsId to count) and order; the order page in preview. */
fun AppTest.orderPreview(vararg goods: Pair<Long, Int>): Pair<MainActivity, OrderDetailFgt> {
    // Today's cards load with the store page, and the second day's cards replace them after the
    // calendar click.
    val (main, store) = openStoreFromHome("湖畔小馆")
    val calendar = store.requireView().findViewById<RecyclerView>(R.id.rv_discount_calendar)
    val cards = store.requireView().findViewById<RecyclerView>(R.id.rv_discount_card)
    // today's cards first, so that their answer can't come after the second day's
    waitLaidOut("calendar and today's cards") { calendar.childCount > 1 && cards.childCount > 0 }
    // Keeps the list reference itself, so that the identity check below can tell when the adapter
    // holds a new list.
    val today = (cards.adapter as DiscountCardAdapter).data
    calendar.getChildAt(1).performClick()
    // A count check alone would pass on today's cards, so the wait also requires a different list
    // object.
    waitLaidOut("that day's cards") { (cards.adapter as DiscountCardAdapter).data !== today && cards.childCount > 0 }
    cards.getChildAt(0).findViewById<View>(R.id.fl_grab_discount).performClick()
    waitFor("grab popup") { popupView(main, R.id.tv_start_order) != null }
    popupView(main, R.id.tv_start_order)!!.performClick()
    // Each pair's count becomes that many taps on the goods' add control.
    val menu = menuOf(main)
    goods.forEach { (id, n) -> tapGoods(menu, id, R.id.v_add, n) }
    return main to confirmMenu(main)
}

/** Taps "order" on the menu on top and waits for the new order page. */
fun AppTest.confirmMenu(main: MainActivity): OrderDetailFgt {
    // An order page may already be on the back stack, so the wait requires a different instance
    // with a created view.
    val before = find<OrderDetailFgt>(main)
    menuOf(main).findViewById<View>(R.id.tv_confirm).performClick()
    waitFor("order page") { find<OrderDetailFgt>(main).let { it != null && it !== before && it.view != null } }
    return find<OrderDetailFgt>(main)!!
}

/** An unpaid order placed on the server as the app places it (a card more than a day ahead grabbed, priced, saved); its id. */
fun AppTest.placeOrder(user: User, storeId: Long, vararg goods: Pair<Long, Int>): Long {
    // Server time is wall time plus clockOffset, so slots are chosen by the server's clock even
    // after advanceClock.
    val now = System.currentTimeMillis() + StubServer.clockOffset
    val slot = server.state<Map<Long, JSONObject>>("slots").values.first {
        // The slot has to be more than 86,400,000 ms (one day) ahead and still have free
        // inventory. first() throws if no slot qualifies.
        it.getLongValue("storeId") == storeId && it.getLongValue("useTime") > now + 86_400_000 && it.getIntValue("usedInventory") < it.getIntValue("inventory")
    }
    api("goods/grabCard", mapOf("storeDiscountId" to slot["storeDiscountId"]), user.token)
    val lines = goods.map { (id, n) -> mapOf("goodsId" to id, "buyCount" to n) }
    val priced = api("order/getOrderInfo", mapOf("storeId" to storeId, "goodsList" to lines), user.token).getJSONObject("data")
    // Saves with the server's own priced amount and goods, so no save error over the price comes
    // up.
    val saved = api("order/saveOrder", mapOf("storeId" to storeId, "paymentAmount" to priced["paymentAmount"], "goodsList" to priced["goodsInfos"]), user.token)
    return saved.getJSONObject("data").getLongValue("orderId")
}

/** What the app sends once Alipay answers paid: the pay request, then the server's confirmation. */
fun AppTest.payOnServer(user: User, orderId: Long) {
    api("order/getPayInfo", mapOf("orderId" to orderId, "payType" to 1), user.token)
    // Both calls use payType 1, and the pay tests show payType 1 stored for Alipay.
    api("order/getPayStatus", mapOf("orderId" to orderId, "payType" to 1), user.token)
}

/**
 * Throws if the server holds no order with this id, so a missing order fails the test at once.
 */
fun AppTest.serverOrder(orderId: Long): JSONObject = server.state<Map<Long, JSONObject>>("orders")[orderId]!!

/** The order list as the mine tab's entry [entry] (R.id.ll_all_order, ll_pending_pay...) opens it. */
fun AppTest.openOrders(entry: Int): MainActivity {
    val main = openMine()
    find<MineFragment>(main)!!.tap(entry)
    // Waits for the list container's view only; the tabs' rows load later, and openFirstOrder
    // waits for them.
    waitFor("order list") { find<OrderFgt>(main)?.view != null }
    return main
}

/**
 * Each list tab is an OrderListFragment told its index by argument, which is how tab 0 (all) is
 * told apart from tab 1 (pending pay) and the others.
 */
fun AppTest.orderTab(main: MainActivity, index: Int): RecyclerView =
    fragments(main).filterIsInstance<OrderListFragment>().first { it.requireArguments().getInt("index") == index }.requireView().findViewById(R.id.rv_order)

/** Opens the first order of list tab [index], as a tap on it does. */
fun AppTest.openFirstOrder(main: MainActivity, index: Int): OrderDetailFgt {
    val list = orderTab(main, index)
    waitLaidOut("orders") { rowTexts(list, R.id.tv_order_status).isNotEmpty() }
    list.getChildAt(0).performClick()
    // An empty status text means the detail has not loaded yet, so the page is returned only once
    // it shows a status.
    waitFor("order detail") { find<OrderDetailFgt>(main)?.let { it.view != null && it.text(R.id.tv_order_status).isNotEmpty() } == true }
    return find<OrderDetailFgt>(main)!!
}

/** The alert dialog now showing. */
fun latestAlert(): androidx.appcompat.app.AlertDialog? =
    org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().lastOrNull { it.isShowing }

fun androidx.appcompat.app.AlertDialog.message() = findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()

fun androidx.appcompat.app.AlertDialog.confirm() = getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

/** No loading indicator, alert or sheet of the app's pages left over the screen (the main screen's update offer aside). */
fun nothingCoversTheScreen() = org.robolectric.shadows.ShadowDialog.getShownDialogs()
    .none { it.isShowing && (it is android.app.ProgressDialog || it is androidx.appcompat.app.AppCompatDialog) }
