/*
 * Covers the order page in preview: the server's pricing, choosing a red packet, and saving the
 * order. It also checks how the page handles each save error the stub server raises when its data
 * is changed between preview and save. Tests edit the server's mutable state maps directly to
 * cause those errors. After each one they check where the app lands and that no dialog or loader
 * is left on screen.
 */
package com.bratatro.yue

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.main.MainFragment
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import com.bratatro.yue.stubserver.StubServer
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The order page in preview, its red packets, and saving the order with each save error the server gives. */
class OrderTest : AppTest() {

    /**
     * Reads goods count, original price, discounted total, fee, red packet and amount due, in that
     * order.
     */
    private fun OrderDetailFgt.amounts() = listOf(R.id.tv_total_count, R.id.tv_original_price, R.id.tv_total_price, R.id.tv_serve_fee, R.id.tv_redpacket, R.id.tv_pending_pay).map { text(it) }

    private fun backAtTheMenu(main: MainActivity) = waitFor("back at the menu") {
        // singleOrNull() also fails when two menu pages are stacked, so returning to the menu must
        // not push a second one.
        find<OrderDetailFgt>(main) == null && fragments(main).filterIsInstance<StoreMenuFgt>().singleOrNull()?.isVisible == true
    }

    /**
     * A live map of the server's goods, so edits here change what the next request gets back.
     */
    private fun goods(): MutableMap<Long, JSONObject> = server.state("goods")

    @Test
    fun orderingFromTheMenuShowsTheServersPricesOffersTheRedPacketsAndSavesTheOrder() {
        signedIn()
        val (main, order) = orderPreview(101L to 1, 102L to 4)
        // 3 + 4 x 78 = 315; 78 at 6.8 is 53.04, so 3 + 212.16 = 215.16, with the fee 217.16; the best packet takes 30
        waitFor("preview") { order.text(R.id.tv_pending_pay) == "187.16" }
        // Five goods, 315 before discount, 215.16 after, a fee of 2, and a packet of 30, giving
        // 217.16 − 30 = 187.16 due.
        assertEquals(listOf("5", "315", "215.16", "2", "30", "187.16"), order.amounts())
        // the refund rule row follows the home page's storeRefoundRatio
        assertEquals(listOf("20%", "10%", "100%"), listOf(R.id.tv_inner_six, R.id.tv_after_six, R.id.tv_after_pay).map { order.text(it) })

        order.tap(R.id.tv_redpacket)
        waitFor("red packets") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        val packets = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_red_packet)
        waitLaidOut("packet rows") { packets.childCount == 2 }
        assertEquals(listOf("满200减30", "满50减8"), rowTexts(packets, R.id.tv_redpacket_name))
        // The second row is the 8 packet, so the amount due becomes 217.16 − 8 = 209.16.
        packets.getChildAt(1).performClick()
        assertEquals("8", order.text(R.id.tv_redpacket))
        assertEquals("209.16", order.text(R.id.tv_pending_pay))
        waitFor("nothing left over the page") { nothingCoversTheScreen() }
        // opened again once the larger packet was used elsewhere, the list is the server's new one
        server.state<List<JSONObject>>("packets").first { it.getString("name") == "满200减30" }["used"] = true
        order.tap(R.id.tv_redpacket)
        // The sheet asks the server again when reopened, so only the packet still unused is
        // listed.
        waitLaidOut("packet rows again") { packets.isShown && rowTexts(packets, R.id.tv_redpacket_name) == listOf("满50减8") }
        // Picking the same 8 packet again keeps the due amount at 209.16 for the save.
        packets.getChildAt(0).performClick()
        waitFor("nothing left over the page") { nothingCoversTheScreen() }

        order.tap(R.id.btn_confirm)
        waitFor("saved") { order.text(R.id.tv_order_status) == "待付款" }
        val saved = server.state<Map<Long, JSONObject>>("orders").values.single()
        assertEquals(209.16, saved.getDoubleValue("paymentAmount"), 0.001)
        assertEquals(8.0, saved.getDoubleValue("redPacketAmount"), 0.001)
        // After a successful save, store 1 has no goods left in the local cart storage.
        assertTrue(GoodsDBMgt.getInstance().queryStoreGoods(1).isNullOrEmpty())
        // WeChat, the pay type chosen by default, is not on this device
        assertTrue(ShadowToast.showedToast("您没有安装微信或当前安装的微信版本不支持"))
        waitFor("nothing left over the page") { nothingCoversTheScreen() }
    }

    @Test
    fun goodsGoneOrAClosedStoreRefreshTheOrderOnThePage() {
        signedIn()
        val (_, order) = orderPreview(101L to 1, 102L to 1, 105L to 1)
        waitFor("preview") { order.text(R.id.tv_total_count) == "3" }
        // the store takes dish 105 off its menu: 9014
        goods().remove(105L)
        // The cast makes the call remove the element 105, not an item by position.
        server.state<List<JSONObject>>("menus").forEach { it.getJSONArray("goods").remove(105L as Any) }
        order.tap(R.id.btn_confirm)
        // Only two goods are left after the refresh, and the original price drops from 103 to 81
        // (3 + 78) once the 22 dish is gone.
        waitFor("refreshed") { order.text(R.id.tv_total_count) == "2" }
        assertTrue(ShadowToast.showedToast("部分商品价格变更，已自动刷新"))
        assertEquals("81", order.text(R.id.tv_original_price))
        waitFor("nothing left over the page") { nothingCoversTheScreen() }

        // the store closes: 9016, and the refreshed preview says why
        server.state<Map<Long, JSONObject>>("stores")[1L]!!["closed"] = true
        // Clears earlier toasts, so both checks below can only match toasts from this second save.
        ShadowToast.reset()
        order.tap(R.id.btn_confirm)
        waitFor("closed") { ShadowToast.showedToast("店铺已打烊") }
        assertTrue(ShadowToast.showedToast("部分商品价格变更，已自动刷新"))
        waitFor("nothing left over the page") { nothingCoversTheScreen() }
        // Neither error saved an order.
        assertTrue(server.state<Map<Long, JSONObject>>("orders").isEmpty())
    }

    @Test
    fun aChangedPriceANewMustOrderDishOrAnUnusablePacketSendTheUserBackToTheMenu() {
        signedIn()
        val (main, order) = orderPreview(101L to 1, 102L to 1)
        waitFor("preview") { order.text(R.id.tv_original_price) == "81" }
        // 9010: the server's price is no longer the cart's; the page shows the new one, then says so,
        // and is left before the re-preview's red packet is answered
        goods()[102L]!!["currentPrice"] = 80
        val redPacketAnswer = java.util.concurrent.CompletableFuture<Unit>()
        // The server holds back the re-preview's red packet answer until the future completes, so
        // the test can leave the page before that answer arrives.
        server.held["order/getRecommendRedPacket"] = redPacketAnswer
        order.tap(R.id.btn_confirm)
        waitFor("price dialog") { latestAlert() != null }
        assertEquals("83", order.text(R.id.tv_original_price))
        assertEquals("西湖醋鱼的价格已变动", latestAlert()!!.message())
        latestAlert()!!.confirm()
        backAtTheMenu(main)
        assertTrue(nothingCoversTheScreen())
        // Lets the held answer arrive late; the check after settle() shows it opens nothing over
        // the menu.
        redPacketAnswer.complete(Unit)
        settle()
        assertTrue(nothingCoversTheScreen())

        // 9013: the store now requires dish 106
        goods()[106L]!!["isMust"] = true
        val second = confirmMenu(main)
        waitFor("preview") { second.text(R.id.tv_original_price) == "83" }
        second.tap(R.id.btn_confirm)
        waitFor("must dialog") { latestAlert() != null }
        assertEquals("请选择必点商品：酸梅汤", latestAlert()!!.message())
        latestAlert()!!.confirm()
        backAtTheMenu(main)
        // Adds the required dish, so the next save gets past the must-order check.
        tapGoods(menuOf(main), 106, R.id.v_add)

        // 9015: the red packet was used up elsewhere meanwhile
        val third = confirmMenu(main)
        waitFor("preview") { third.text(R.id.tv_redpacket) == "8" }
        // Marking every packet used makes the packet chosen in the preview invalid at save time.
        server.state<List<JSONObject>>("packets").forEach { it["used"] = true }
        third.tap(R.id.btn_confirm)
        waitFor("packet dialog") { latestAlert() != null }
        assertEquals("红包不可用", latestAlert()!!.message())
        latestAlert()!!.confirm()
        backAtTheMenu(main)
        waitFor("nothing left over the page") { nothingCoversTheScreen() }
        assertTrue(server.state<Map<Long, JSONObject>>("orders").isEmpty())
    }

    @Test
    fun anOffShelfDishReturnsToTheMainScreenAndALostCardToTheStore() {
        signedIn()
        val (main, order) = orderPreview(101L to 1, 105L to 1)
        waitFor("preview") { order.text(R.id.tv_total_count) == "2" }
        // Taking dish 105 off the shelf makes this save fail with a dialog that leads back to the
        // main screen.
        goods()[105L]!!["onShelf"] = false
        order.tap(R.id.btn_confirm)
        waitFor("off-shelf dialog") { latestAlert() != null }
        latestAlert()!!.confirm()
        waitFor("main") { find<OrderDetailFgt>(main) == null && find<MainFragment>(main)!!.isVisible }
        waitFor("nothing left over the page") { nothingCoversTheScreen() }

        // back through the store's card panel, then the card's time passes before saving: 9007
        val stores = find<HomeFgt>(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_all_store)
        stores.getChildAt(rowTexts(stores, R.id.tv_name).indexOf("湖畔小馆")).performClick()
        waitFor("card panel") { find<StoreHomeFgt>(main)?.view?.findViewById<android.view.View>(R.id.card_discount)?.isShown == true }
        // Reopens the card panel, so the menu's order is made on the grabbed card.
        find<StoreHomeFgt>(main)!!.tap(R.id.card_discount)
        val again = confirmMenu(main)
        waitFor("preview") { again.text(R.id.tv_total_count) == "1" }
        // Three days passes the card's time; orderPreview grabbed a card on the calendar's second
        // day.
        StubServer.advanceClock(3 * 24 * 3_600_000L)
        again.tap(R.id.btn_confirm)
        waitFor("store home") { find<OrderDetailFgt>(main) == null && find<StoreHomeFgt>(main)?.isVisible == true }
        assertTrue(ShadowToast.showedToast("优惠已失效，请重新抢购"))
        waitFor("nothing left over the page") { nothingCoversTheScreen() }
    }
}
