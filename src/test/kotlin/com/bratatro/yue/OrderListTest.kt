/*
 * Checks the order list reached from the mine tab. The first test sets up one order per status on
 * the server, then checks which tab opens and which rows each of the four tabs shows. The second
 * test checks that the list pages by ten and reloads on pull-down. Rows are read from each tab's
 * adapter data, not from views, so off-screen orders count too.
 */
package com.bratatro.yue

import androidx.viewpager.widget.ViewPager
import com.bratatro.yue.data.model.User
import com.bratatro.yue.module.order.OrderHelper
import com.bratatro.yue.module.order.orderlist.OrderFgt
import com.bratatro.yue.module.order.orderlist.OrderListApt
import org.junit.Assert.assertEquals
import org.junit.Test

/** The order list from the mine tab: its tabs by status, paging, opening an order. */
class OrderListTest : AppTest() {

    /**
     * Cancels through the API as the app would, so an unpaid order and a paid order end in
     * different cancelled states.
     */
    private fun cancel(user: User, id: Long) = api("order/cancelOrder", mapOf("orderId" to id), user.token)

    /** Store and status of each order in list tab [tab] (rows beyond the screen included). */
    private fun rows(main: com.bratatro.yue.module.main.MainActivity, tab: Int) =
        (orderTab(main, tab).adapter as OrderListApt).data.map { "${it.merchantInfo?.storeName} ${OrderHelper.getStatusText(it)}" }

    @Test
    fun eachMineEntryOpensItsTabAndEachOrderSitsInTheTabsOfItsStatus() {
        val user = signedIn()
        // Builds five orders: one redeemed at store 4, one unpaid and cancelled, one paid and
        // refunded, one unpaid, and one paid. Tab 0 lists them newest first.
        val done = placeOrder(user, 4, 401L to 1)
        payOnServer(user, done)
        api("merchant/verifyOrder", mapOf("orderId" to done))
        cancel(user, placeOrder(user, 1, 101L to 1))
        val refunded = placeOrder(user, 2, 201L to 1)
        payOnServer(user, refunded)
        cancel(user, refunded)
        placeOrder(user, 1, 101L to 1)
        val paid = placeOrder(user, 2, 201L to 1)
        payOnServer(user, paid)

        val main = openOrders(R.id.ll_pending_use)
        // The pending-use entry opens the pager on its third page.
        assertEquals(2, find<OrderFgt>(main)!!.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        // a view made again, as on coming back from the back stack, still has the four tabs
        val orders = find<OrderFgt>(main)!!
        // Detaching and attaching again makes the fragment build a new view, as when it returns
        // from the back stack.
        orders.parentFragmentManager.beginTransaction().detach(orders).commitNow()
        orders.parentFragmentManager.beginTransaction().attach(orders).commitNow()
        assertEquals(4, orders.requireView().findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        // Every tab has at least one order in this setup, so the wait ends only when all four have
        // loaded.
        waitLaidOut("all tabs") { (0..3).all { rows(main, it).isNotEmpty() } }
        assertEquals(listOf("老街火锅 已付款 待就餐", "湖畔小馆 待付款", "老街火锅 订单已取消", "湖畔小馆 订单已取消", "外滩本帮菜 交易成功！"), rows(main, 0))
        assertEquals(listOf("湖畔小馆 待付款"), rows(main, 1))
        assertEquals(listOf("老街火锅 已付款 待就餐"), rows(main, 2))
        // Tab 3 holds both cancelled orders, the unpaid one and the refunded one.
        assertEquals(listOf("老街火锅 订单已取消", "湖畔小馆 订单已取消"), rows(main, 3))

        val order = openFirstOrder(main, 2)
        // The only order in the pending-use tab is the paid one.
        assertEquals(paid, order.getOrderId())
        assertEquals("老街火锅", order.text(R.id.tv_store_name))
    }

    @Test
    fun theListPagesByTenAndPullingDownStartsOver() {
        val user = signedIn()
        // Twelve cancelled orders make one full page of ten plus a second page of two.
        repeat(12) { cancel(user, placeOrder(user, 1, 101L to 1)) }
        val main = openOrders(R.id.ll_all_order)
        val list = orderTab(main, 0)
        val orders = (list.adapter as OrderListApt)
        val layout = list.parent as android.view.ViewGroup
        pagesTwelveByTen(layout) { orders.data.map { it.orderId } }
        pull(layout, down = true)
        // A pull-down drops the second page and loads only the first ten again.
        waitLaidOut("first page again") { orders.data.size == 10 }
        assertEquals(orders.data.map { it.orderId }.sortedDescending(), orders.data.map { it.orderId })
    }
}
