/*
 * Drives an order's detail page, opened from the mine tab's order list, through cancelling,
 * deleting, its goods list, its coupon code and the payment timeout, and checks both the screen
 * and the stub server's stored order. Each test places orders straight on the server, opens a list
 * tab and then its first order, and waits on view text because answers arrive asynchronously. The
 * page reuses the same two buttons in every state, so one button id first cancels and later
 * deletes.
 */
package com.bratatro.yue

import com.bratatro.yue.module.order.coupon.CouponCodeFgt
import com.bratatro.yue.module.order.ordergoods.OrderGoodsListFgt
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.stubserver.StubServer
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** An order's detail as the order list opens it: its state, cancel, delete, the coupon code, the goods list, the timeout. */
class OrderDetailTest : AppTest() {

    /**
     * Reads the status line, its tip and both button labels in that order, so one assertion covers
     * the whole visible state.
     */
    private fun OrderDetailFgt.state() = listOf(R.id.tv_order_status, R.id.tv_order_status_tip, R.id.btn_cancel, R.id.btn_confirm).map { text(it) }

    /**
     * Cancel and delete both ask first, so a tap alone changes nothing until the positive button
     * of the newest showing alert is pressed.
     */
    private fun OrderDetailFgt.answer(button: Int) {
        tap(button)
        waitFor("dialog") { latestAlert() != null }
        latestAlert()!!.confirm()
    }

    @Test
    fun anUnpaidOrderCountsDownCancelsGivingItsCardBackAndIsDeleted() {
        val user = signedIn()
        // Tab index 1 is the pending-pay tab, so the unpaid order is the first row there. The
        // expected 58.04 is 3 for dish 101, plus 78 at the 6.8 discount (53.04) for dish 102, plus
        // the fee of 2.
        val id = placeOrder(user, 1, 101L to 1, 102L to 1)
        val main = openOrders(R.id.ll_pending_pay)
        val order = openFirstOrder(main, 1)
        assertEquals("湖畔小馆", order.text(R.id.tv_store_name))
        assertEquals("58.04", order.text(R.id.tv_pending_pay))
        // the tip counts the minutes and seconds left to pay
        waitFor("countdown") { order.text(R.id.tv_order_status_tip).matches(Regex("14\\d\\d")) }
        // Index 1, the tip, is left out because it keeps ticking.
        assertEquals(listOf("待付款", "取消订单", "58.04"), order.state().let { listOf(it[0], it[2], it[3]) })

        order.answer(R.id.btn_cancel)
        waitFor("cancelled") { order.text(R.id.tv_order_status_tip) == "未付款主动 取消订单" }
        assertEquals(listOf("订单已取消", "未付款主动 取消订单", "删除订单", "再来一单"), order.state())
        // Both the order's status and its cancelStatus are checked, because the timeout test
        // expects a different cancelStatus for the same status.
        assertEquals(listOf(3, 1), listOf("status", "cancelStatus").map { serverOrder(id).getIntValue(it) })
        // single() also asserts that placing the order held exactly one card.
        assertEquals(3, server.state<List<com.alibaba.fastjson.JSONObject>>("holds").single().getIntValue("status"))

        // After cancelling, the cancel button reads 删除订单, so the same id now deletes the order.
        order.answer(R.id.btn_cancel)
        waitFor("back at the list") { find<OrderDetailFgt>(main) == null }
        assertTrue(serverOrder(id).getBooleanValue("deleted"))
        // The pending-pay tab reloads after the delete, so no status rows are left in it.
        waitLaidOut("emptied list") { rowTexts(orderTab(main, 1), R.id.tv_order_status).isEmpty() }
    }

    @Test
    fun aPaidOrderListsItsGoodsAndShowsItsCouponCodeUntilTheStoreRedeemsIt() {
        val user = signedIn()
        // Two of dish 101, one of 102 and one of 105 give three goods rows, and 101 appears under
        // the must-order heading.
        val id = placeOrder(user, 1, 101L to 2, 102L to 1, 105L to 1)
        // Paying on the server moves the order to the pending-use tab, index 2.
        payOnServer(user, id)
        val main = openOrders(R.id.ll_pending_use)
        val order = openFirstOrder(main, 2)
        assertEquals(listOf("已付款 待就餐", "请及时到店就餐（最多可保留30分钟）", "取消订单", "查看券码"), order.state())

        order.tap(R.id.tv_total_count)
        // The goods list opens over the order page, so it is looked up in the activity rather than
        // inside the order fragment.
        waitFor("goods list") { find<OrderGoodsListFgt>(main)?.view != null }
        val goods = find<OrderGoodsListFgt>(main)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitLaidOut("goods rows") { rowTexts(goods, R.id.tv_name).size == 3 }
        assertEquals(listOf("必点商品", "自选商品"), rowTexts(goods, R.id.text1))
        assertEquals(listOf("餐位茶水", "西湖醋鱼", "片儿川"), rowTexts(goods, R.id.tv_name))
        // the dish on offer at the order's 6.8 discount
        assertEquals(listOf("3", "53.04", "22"), rowTexts(goods, R.id.tv_sale_price))
        assertEquals(listOf("X 2", "X 1", "X 1"), rowTexts(goods, R.id.tv_buy_count))
        // Closing the goods list must bring the same order page back; the next wait checks that.
        main.onBackPressed()

        waitFor("order again") { find<OrderGoodsListFgt>(main) == null && order.isVisible }
        order.tap(R.id.btn_confirm)
        // The code view is filled in only after the server answers, so the wait is for non-empty
        // text, not just for the view.
        waitFor("coupon code") { find<CouponCodeFgt>(main)?.view?.text(R.id.tv_coupon_code)?.isNotEmpty() == true }
        val code = find<CouponCodeFgt>(main)!!.requireView()
        assertEquals(serverOrder(id).getString("verifyCode"), code.text(R.id.tv_coupon_code))
        assertEquals(listOf("湖畔小馆", "未使用"), listOf(code.text(R.id.tv_coupon_store), code.text(R.id.tv_coupon_state)))
        // the store scans the code
        assertEquals(200, api("merchant/verifyOrder", mapOf("orderId" to id)).getIntValue("resultCode"))
        // The page has to learn about the redemption by itself, without any tap, which is why this
        // wait is longer than the default.
        waitFor("redeemed", 10_000) { code.text(R.id.tv_coupon_state) == "已使用" }
    }

    @Test
    fun cancellingAPaidOrderRefundsItLessThePenaltyAndItCanThenBeDeleted() {
        val user = signedIn()
        val id = placeOrder(user, 1, 101L to 1, 102L to 1)
        payOnServer(user, id)
        val main = openOrders(R.id.ll_pending_use)
        val order = openFirstOrder(main, 2)
        order.tap(R.id.btn_cancel)
        waitFor("dialog") { latestAlert() != null }
        assertTrue(latestAlert()!!.message().startsWith("已付款订单会根据规则可能收取一定的违约金，"))
        latestAlert()!!.confirm()
        // The payment-rule dialog's message is checked above, before confirming, because
        // cancelling a paid order warns about a penalty.
        waitFor("refunding") { order.text(R.id.tv_order_status_tip) == "付款后主动取消订单" }
        // more than 6 hours before the meal: 10% is kept, 90% of 58.04 comes back
        assertEquals("52.24", order.text(R.id.tv_refund_value))
        assertEquals(listOf(4, 1), listOf("status", "cancelStatus").map { serverOrder(id).getIntValue(it) })
        assertEquals(listOf("订单已取消", "付款后主动取消订单", "删除订单", "再来一单"), order.state())

        order.answer(R.id.btn_cancel)
        waitFor("back at the list") { find<OrderDetailFgt>(main) == null }
        assertTrue(serverOrder(id).getBooleanValue("deleted"))
    }

    @Test
    fun anUnpaidOrderIsCancelledWhenItsFifteenMinutesRunOut() {
        val user = signedIn()
        val id = placeOrder(user, 1, 101L to 1)
        val main = openOrders(R.id.ll_pending_pay)
        // The list must be loaded before the clock moves, so the row is drawn while the order is
        // still open for payment.
        waitLaidOut("the order") { rowTexts(orderTab(main, 1), R.id.tv_order_status).isNotEmpty() }
        // six seconds left to pay
        StubServer.advanceClock(serverOrder(id).getLongValue("orderTime") + 15 * 60_000L - 6_000 - System.currentTimeMillis() - StubServer.clockOffset)
        val order = openFirstOrder(main, 1)
        assertEquals("待付款", order.text(R.id.tv_order_status))
        // A two-digit tip starting with 0 means fewer than ten seconds are left.
        waitFor("seconds left") { order.text(R.id.tv_order_status_tip).matches(Regex("0\\d")) }
        // Twelve seconds leaves enough time for the six seconds left to run out and for the page
        // to show the cancellation.
        waitFor("timed out", 12_000) { order.text(R.id.tv_order_status_tip) == "超时未付款 自动取消" }
        assertEquals(listOf("订单已取消", "超时未付款 自动取消", "删除订单", "再来一单"), order.state())
        // On a cancelled order the confirm button reorders, opening store 1's home page.
        order.tap(R.id.btn_confirm)
        waitFor("the store again") { find<StoreHomeFgt>(main)?.requireArguments()?.getLong("storeId") == 1L }
        main.onBackPressed()
        waitFor("the order again") { find<StoreHomeFgt>(main) == null && order.isVisible }
        // the server cancelled it as well, so it can be deleted
        order.answer(R.id.btn_cancel)
        waitFor("back at the list") { find<OrderDetailFgt>(main) == null }
        // The status matches the user-cancel case, but cancelStatus is 2 rather than 1.
        assertEquals(listOf(3, 2), listOf("status", "cancelStatus").map { serverOrder(id).getIntValue(it) })
        assertTrue(serverOrder(id).getBooleanValue("deleted"))
    }
}
