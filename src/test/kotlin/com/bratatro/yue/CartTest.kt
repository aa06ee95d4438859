/*
 * Drives the cart tab end to end. Goods are picked in store 1's menu and the cart is opened. After
 * each tap, the test checks the rows, the local goods records and the clear event. Rows are read
 * as a name plus a count, taken from the first store row's inner goods list.
 */
package com.bratatro.yue

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.eventbus.ShopCartCleanEvent
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** The cart tab, every store's goods picked in its menu. */
class CartTest : AppTest() {
    @get:Rule
    val chinaTime = ChinaTimeZone()

    /**
     * Counts ShopCartCleanEvent posts once it is registered on the default EventBus. It is never
     * unregistered, because AppTest drops that bus after each test.
     */
    class CleanSpy {
        var cleaned = 0

        @Subscribe
        fun on(event: ShopCartCleanEvent) {
            cleaned++
        }
    }

    /** Two fish and a noodle soup picked in store 1's menu, then the cart tab. */
    private fun cartAfterPicking(): Pair<MainActivity, View> {
        val (main, menu) = openMenuOfStore1()
        tapGoods(menu, 102, R.id.v_add, 2)
        tapGoods(menu, 105, R.id.v_add)
        main.onBackPressed()
        main.onBackPressed()
        waitFor("home") { find<StoreMenuFgt>(main) == null }
        return main to cartTabWithOneStore(main)
    }

    /**
     * Reads only the first store row, which holds all the goods rows when a single store is in the
     * cart.
     */
    private fun goodsList(cart: View) = cart.findViewById<RecyclerView>(R.id.rv_cart).getChildAt(0).findViewById<RecyclerView>(R.id.rv_cart_goods)

    private fun goodsRows(cart: View): List<String> {
        val list = goodsList(cart)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // The count is appended only when its view is shown. A row with no visible count, like
            // 餐位茶水, reads as its name alone.
            it.text(R.id.tv_goods_name) + if (it.findViewById<View>(R.id.tv_count).isShown) "×" + it.text(R.id.tv_count) else ""
        }
    }

    private fun tapRow(cart: View, name: String, id: Int) {
        // The tap goes to the first row with that name; first throws when no row has it, which
        // fails the test at the tap.
        val list = goodsList(cart)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.text(R.id.tv_goods_name) == name }.findViewById<View>(id).performClick()
        // A condition that is already true lets exactly one 16 ms frame run, so the tap's update
        // is laid out before rows are read.
        waitLaidOut("a frame") { true }
    }

    @Test
    fun goodsPickedInAMenuShowUnderTheirStoreAndTheLastOneTakesTheStoreAway() {
        val (_, cart) = cartAfterPicking()
        assertEquals("湖畔小馆", cart.findViewById<RecyclerView>(R.id.rv_cart).getChildAt(0).text(R.id.tv_store_name))
        assertEquals(listOf("餐位茶水", "西湖醋鱼×2", "片儿川×1"), goodsRows(cart))
        assertTrue(!cart.findViewById<View>(R.id.tv_empty_cart).isShown)

        tapRow(cart, "片儿川", R.id.btn_add)
        assertEquals(listOf("餐位茶水", "西湖醋鱼×2", "片儿川×2"), goodsRows(cart))
        // One tap changes both the row and the stored count: 片儿川 goes from 1 to 2.
        assertEquals(2, GoodsDBMgt.getInstance().queryGoods(105)!!.buyCount)
        tapRow(cart, "片儿川", R.id.btn_sub)
        tapRow(cart, "片儿川", R.id.btn_sub)
        assertEquals(listOf("餐位茶水", "西湖醋鱼×2"), goodsRows(cart))
        // At zero the goods record is removed, not kept with a count of 0.
        assertEquals(null, GoodsDBMgt.getInstance().queryGoods(105))

        tapRow(cart, "西湖醋鱼", R.id.btn_sub)
        tapRow(cart, "西湖醋鱼", R.id.btn_sub)
        // When the last goods leave, the whole store row goes, and 餐位茶水 goes with it.
        assertEquals(0, cart.findViewById<RecyclerView>(R.id.rv_cart).childCount)
        assertTrue(cart.findViewById<View>(R.id.tv_empty_cart).isShown)
    }

    @Test
    fun aStoreOpensItsMenuAndClearingEmptiesTheCartAndTellsThePages() {
        val (main, cart) = cartAfterPicking()
        cart.findViewById<RecyclerView>(R.id.rv_cart).getChildAt(0).findViewById<View>(R.id.ll_store).performClick()
        val menu = menuOf(main)
        assertEquals(1L, find<StoreMenuFgt>(main)!!.requireArguments().getLong("storeId"))
        assertEquals("2", menuGoods(menu, 102, R.id.tv_add_count).let { (it as android.widget.TextView).text.toString() })
        main.onBackPressed()
        waitFor("cart again") { find<StoreMenuFgt>(main) == null }

        // Registered only after coming back from the menu, so the count covers the clear tap
        // alone.
        val spy = CleanSpy().also { EventBus.getDefault().register(it) }
        cart.findViewById<View>(R.id.tv_clear_cart).performClick()
        assertEquals(1, spy.cleaned)
        assertEquals(0, cart.findViewById<RecyclerView>(R.id.rv_cart).adapter!!.itemCount)
        assertTrue(cart.findViewById<View>(R.id.tv_empty_cart).isShown)
        // The !! needs the query to return a list. A sum of 0 holds whether the records are gone
        // or all have a count of 0.
        assertEquals(0, GoodsDBMgt.getInstance().queryStoreGoods(1)!!.sumOf { it.buyCount })
    }
}
