/*
 * Covers store 1's menu screen against the test server: its category bar and dish list, the cart
 * badge and prices, and the cart popup. Before a must-order dish is in the cart, the bottom button
 * opens the popup instead of ordering. Every count change is written to GoodsDBMgt, and the tests
 * read the cart back from there as well as from the views. The prices checked are consistent with
 * these unit prices: dish 102 costs 78, cut to 53.04 by the 6.8 card. Dish 105 costs 22, dish 106
 * costs 10 and must-order dish 101 costs 3, none of them discounted. When the card expires or is
 * missing, the discount is dropped and ordering is replaced by a prompt to grab a new card.
 */
package com.bratatro.yue

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.ShopPopMultiItem
import com.bratatro.yue.eventbus.ShopCartCleanEvent
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.home.HomeViewModel
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.module.store.goods.GoodsDetailFgt
import com.bratatro.yue.module.store.menu.MenuGoodsListAdapter
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import com.bratatro.yue.module.store.menu.StorePopCartGoodsAdapter
import com.bratatro.yue.widget.CountDownTextView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The store's menu and its cart, and a dish's details. */
class MenuTest : AppTest() {
    /**
     * A JUnit rule applied around every test in this class. The countdown and server-clock checks
     * below run inside it.
     */
    @get:Rule
    val chinaTime = ChinaTimeZone()

    /**
     * Gives the discounted total and then the undiscounted total, in that order. When no discount
     * applies, the two are equal.
     */
    private fun prices(menu: View) = listOf(menu.text(R.id.tv_real_price), menu.text(R.id.tv_total_price))

    /**
     * Turns the popup's adapter data into strings: a goods row becomes "name×count" and any other
     * row becomes "head" plus its item type. This lets a whole popup be compared in one assertion.
     */
    private fun popupRows(main: MainActivity): List<String> {
        val list = popupView(main, R.id.rv_order_goods) as RecyclerView
        return (list.adapter as StorePopCartGoodsAdapter).data.map { row: ShopPopMultiItem ->
            (row.data as? GoodsWrapper)?.goods?.let { "${it.goodsName}×${it.buyCount}" } ?: "head${row.itemType}"
        }
    }

    /**
     * Waits until the RecyclerView has bound a view holder at that adapter position, since rows
     * appear only after layout. It then returns the child view with the given id.
     */
    private fun popupRowButton(main: MainActivity, row: Int, id: Int): View {
        val list = popupView(main, R.id.rv_order_goods) as RecyclerView
        waitLaidOut("popup rows") { list.findViewHolderForAdapterPosition(row) != null }
        return list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(id)
    }

    @Test
    fun theMenuAddsDishesTotalsThemWithTheCardAndAsksForTheMustOrderDishBeforeOrdering() {
        val (main, menu) = openMenuOfStore1()
        val bar = menu.findViewById<RecyclerView>(R.id.rv_store_menu)
        assertEquals(listOf("必点", "招牌菜", "主食饮品"), rowTexts(bar, R.id.tv_menu_name))
        assertEquals(listOf("餐位茶水", "西湖醋鱼", "东坡肉", "片儿川", "酸梅汤"),
            (menu.findViewById<RecyclerView>(R.id.rv_goods).adapter as MenuGoodsListAdapter).data.mapNotNull { (it.data as? GoodsWrapper)?.goods?.goodsName })
        assertEquals(main.getString(R.string.essential_goods_add_before_order), menu.text(R.id.tv_confirm))
        assertTrue(menu.findViewById<View>(R.id.tv_null_hint).isShown)
        assertTrue(menu.text(R.id.tv_discount_dis).startsWith("已抢：6.8折 "))
        // The card's remaining time must read 7 h 14 or 7 h 15 minutes. The seconds are left open,
        // because time passes while the menu loads.
        assertTrue(menu.text(R.id.tv_discount_time).matches(Regex("折扣保留 07：1[45]：\\d\\d")))

        // Three adds and one reduce leave dish 102 at 2; with dish 105 at 1 the badge counts 3
        // portions.
        tapGoods(menu, 102, R.id.v_add, 3)
        tapGoods(menu, 102, R.id.v_reduce)
        tapGoods(menu, 105, R.id.v_add)
        assertEquals("2", menuGoods(menu, 102, R.id.tv_add_count).let { (it as android.widget.TextView).text.toString() })
        // 78 × 2 at 6.8 off plus 22 without the card; 178 before
        assertEquals(listOf("¥128.08", "¥178"), prices(menu))
        assertEquals(3, badgeOn(menu.findViewById(R.id.v_count_content)))

        // The must-order dish 101 is still at 0, so the button opens the cart popup instead of
        // ordering. The popup lists the must-order group first, then the rest.
        menu.findViewById<View>(R.id.tv_confirm).performClick()
        waitLaidOut("cart popup") { popupView(main, R.id.rv_order_goods) != null }
        assertEquals(listOf("head1", "餐位茶水×0", "head2", "西湖醋鱼×2", "片儿川×1"), popupRows(main))
        assertEquals("共计3份商品", popupText(main, R.id.tv_total_count))
        // Row 1 is the must-order dish. One more portion adds 3 to both totals, since it is not
        // discounted. It also switches the button to ordering.
        popupRowButton(main, 1, R.id.iv_increase).performClick()
        assertEquals("共计4份商品", popupText(main, R.id.tv_total_count))
        assertEquals(listOf("¥131.08", "¥181"), prices(menu))
        assertEquals(main.getString(R.string.order), menu.text(R.id.tv_confirm))

        popupView(main, R.id.v_confirm)!!.performClick()
        waitFor("order page") { find<OrderDetailFgt>(main) != null }
        assertEquals(1L, find<OrderDetailFgt>(main)!!.requireArguments().getLong(OrderDetailFgt.EXTRAS_STORE_ID))
        // The order screen gets only the store id; the portions it orders are the cart rows stored
        // in GoodsDBMgt for store 1.
        assertEquals(mapOf(101L to 1, 102L to 2, 105L to 1), GoodsDBMgt.getInstance().queryAllGoods(1)!!.associate { it.goodsId to it.buyCount })
    }

    @Test
    fun countsStayWithin0To99AndClearingThePopupCartKeepsOnlyTheMustOrderRow() {
        val (main, menu) = openMenuOfStore1()
        // A hundred adds stop at 99 portions.
        tapGoods(menu, 106, R.id.v_add, 100)
        assertEquals(99, GoodsDBMgt.getInstance().queryGoods(106)!!.buyCount)
        tapGoods(menu, 101, R.id.v_add)
        // Reducing below zero stops at 0.
        tapGoods(menu, 101, R.id.v_reduce, 2)
        assertEquals(0, GoodsDBMgt.getInstance().queryGoods(101)!!.buyCount)
        tapGoods(menu, 101, R.id.v_add)
        // 99 × 10 for dish 106 plus 3 for dish 101 gives 993. Neither dish is discounted, so both
        // totals match.
        assertEquals(listOf("¥993", "¥993"), prices(menu))

        menu.findViewById<View>(R.id.iv_count_tag).performClick()
        waitLaidOut("cart popup") { popupView(main, R.id.rv_order_goods) != null }
        assertEquals(listOf("head1", "餐位茶水×1", "head2", "酸梅汤×99"), popupRows(main))
        // Row 2 is the second group's header. Its button clears that group and leaves the
        // must-order row at 0, so the totals, the badge and the stored counts all drop to zero.
        popupRowButton(main, 2, R.id.tv_select_discount).performClick()
        assertEquals(listOf("head1", "餐位茶水×0", "head2"), popupRows(main))
        assertEquals("共计0份商品", popupText(main, R.id.tv_total_count))
        assertTrue(menu.findViewById<View>(R.id.tv_null_hint).isShown)
        assertEquals(0, badgeOn(menu.findViewById(R.id.v_count_content)))
        assertEquals(0, GoodsDBMgt.getInstance().queryStoreGoods(1)!!.sumOf { it.buyCount })
    }

    @Test
    fun theCardRunningOutTakesItsDiscountAndTheOrderingAway() {
        val (main, menu) = openMenuOfStore1()
        tapGoods(menu, 102, R.id.v_add, 2)
        assertEquals(listOf("¥106.08", "¥156"), prices(menu))
        val countdown = menu.findViewById<CountDownTextView>(R.id.tv_discount_time)
        // Calls the countdown's finish listener directly, instead of waiting 7 hours. Both totals
        // fall back to 78 × 2 = 156. The badge keeps its 2, and the button turns to the grab-again
        // prompt.
        countdown.countDownListener!!.onFinish(countdown)
        assertEquals(listOf("¥156", "¥156"), prices(menu))
        assertEquals(2, badgeOn(menu.findViewById(R.id.v_count_content)))
        assertEquals(main.getString(R.string.re_emption), menu.text(R.id.tv_confirm))
        assertFalse(menu.findViewById<View>(R.id.tv_discount_tag).isShown)
    }

    @Test
    fun withoutAValidCardTheMenuSendsTheUserBackToGrabOne() {
        val (main, menu) = openMenuOfStore1()
        tapGoods(menu, 102, R.id.v_add)
        // each answer sets the app's clock: those asked for at 10:45 (the menu's store name, the
        // home tab's tickets asked for again when it shows) are in before the server's clock moves
        waitFor("store name") { menu.text(R.id.tv_title) == "湖畔小馆" }
        val tickets = ViewModelProviders.of(find<HomeFgt>(main)!!).get(HomeViewModel::class.java).grabTickets
        val before = tickets.value
        main.onBackPressed()
        main.onBackPressed()
        // Waits for a new tickets value (a different object, not just an equal one), so the home
        // tab's refresh has finished before the server's clock moves.
        waitFor("tickets again") { tickets.value !== before }
        // the card's time passes; the cart tab still lists the store and opens its menu
        serverClockAt(18, 5)
        cartTabWithOneStore(main).findViewById<RecyclerView>(R.id.rv_cart).getChildAt(0).findViewById<View>(R.id.ll_store).performClick()
        waitLaidOut("menu without the card") {
            find<StoreMenuFgt>(main)?.view?.let { it.text(R.id.tv_confirm) == main.getString(R.string.re_emption) } == true
        }
        val again = find<StoreMenuFgt>(main)!!.requireView()
        assertEquals(main.getString(R.string.bottom_card_null_hint), again.text(R.id.tv_discount_dis))
        assertTrue(again.findViewById<View>(R.id.tv_null_hint).isShown)
        // a cleaned cart asks for the popup once, on the menu's next showing, not on each one after
        EventBus.getDefault().post(ShopCartCleanEvent())
        // Opening the details twice and coming back each time shows the menu twice. After the
        // clean event, exactly one card-null alert may appear across both showings.
        repeat(2) {
            tapGoods(again, 102, R.id.iv_goods_image)
            waitFor("details") { find<GoodsDetailFgt>(main)?.isVisible == true }
            main.onBackPressed()
            waitFor("menu again") { find<GoodsDetailFgt>(main) == null }
        }
        assertEquals(1, ShadowDialog.getShownDialogs().count { (it as? AlertDialog)?.message() == main.getString(R.string.bottom_card_null_hint) })
        again.findViewById<View>(R.id.tv_confirm).performClick()
        // With no card, the bottom button raises the same alert. Confirming it closes the menu.
        assertEquals(main.getString(R.string.bottom_card_null_hint), latestAlert()!!.message())
        latestAlert()!!.confirm()
        waitFor("back") { find<StoreMenuFgt>(main) == null }
    }

    @Test
    fun aDishsDetailsShowItAndEditTheStoresCart() {
        val (main, menu) = openMenuOfStore1()
        tapGoods(menu, 105, R.id.v_add)
        tapGoods(menu, 102, R.id.iv_goods_image)
        waitLaidOut("details") { find<GoodsDetailFgt>(main)?.view?.text(R.id.tv_goods_name) == "西湖醋鱼" }
        val detail = find<GoodsDetailFgt>(main)!!.requireView()
        assertEquals("招牌菜-湖畔小馆", detail.text(R.id.tv_title))
        assertEquals(listOf("月售120份", "¥78/份"), listOf(detail.text(R.id.tv_sale_count), detail.text(R.id.tv_sale_prices)))
        assertEquals(1, (detail.findViewById<RecyclerView>(R.id.rv_goods_detail).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size)
        assertEquals(1, badgeOn(detail.findViewById(R.id.v_count_content)))
        // Dish 102 is not in the cart yet, so the details hide its count. The badge shows the one
        // portion of dish 105.
        assertTrue(!detail.findViewById<View>(R.id.tv_goods_count).isShown)

        detail.findViewById<View>(R.id.iv_add).performClick()
        detail.findViewById<View>(R.id.iv_add).performClick()
        detail.findViewById<View>(R.id.iv_reduce).performClick()
        // Add, add, reduce leaves dish 102 at 1 and brings the store's badge to 2.
        assertEquals("1", detail.text(R.id.tv_goods_count))
        assertEquals(2, badgeOn(detail.findViewById(R.id.v_count_content)))

        // The cart tag leaves the details for the menu. The menu must then show the change made
        // there: 53.04 + 22 = 75.04 with the card, and 78 + 22 = 100 without it.
        detail.findViewById<View>(R.id.iv_count_tag).performClick()
        waitLaidOut("menu again") { find<GoodsDetailFgt>(main) == null && prices(menu) == listOf("¥75.04", "¥100") }
        assertEquals("1", (menuGoods(menu, 102, R.id.tv_add_count) as android.widget.TextView).text.toString())
    }

    @Test
    fun aDishGoneFromTheServerIsReported() {
        val (main, menu) = openMenuOfStore1()
        // Removes dish 106 from the server's goods map after the menu has loaded, so the details
        // request for it fails.
        server.state<MutableMap<Long, JSONObject>>("goods").remove(106L)
        tapGoods(menu, 106, R.id.iv_goods_image)
        waitLaidOut("toast") { ShadowToast.getTextOfLatestToast() == "商品不存在" }
        // On that failure the details screen stays open, with an empty name.
        assertEquals("", find<GoodsDetailFgt>(main)!!.requireView().text(R.id.tv_goods_name))
    }
}
