/*
 * Tests the store home page against the server: the cards listed per day, grabbing a card and each
 * refusal the server can send, the pay countdown of an unpaid order, reloads on sign-in and
 * EventBus events, collecting and sharing, and the details page with dialling and map navigation.
 * Every test runs under ChinaTimeZone, and most set the server clock to 10:45 first, so card times
 * such as 11:30 and 18:00 fall on the right side of the server's deadlines. Cards are found by
 * their row's time and table text, not by position, because sorting and reloads move rows during a
 * test. Popups are read through popupView, dialogs through latestAlert and map launches through
 * the started intent.
 */
package com.bratatro.yue

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.base.SimpleTitleWebActivity
import com.bratatro.yue.eventbus.OrderStatusChangeEvent
import com.bratatro.yue.eventbus.ShopCartCleanEvent
import com.bratatro.yue.stubserver.StubServer
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.module.store.StoreDetailFgt
import com.bratatro.yue.module.store.home.DiscountCardAdapter
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import com.bratatro.yue.utilitie.Constants
import com.bratatro.yue.utilitie.time.MapNavigator
import com.bratatro.yue.widget.CustomProgressBar
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

/** The store home (cards, grabbing, collecting, sharing), the store details and map navigation. */
class StoreTest : AppTest() {
    /**
     * The rule runs around each test, so the page's formatted times and the helpers' epoch millis
     * agree on +8 hours.
     */
    @get:Rule
    val chinaTime = ChinaTimeZone()

    private fun cards(page: StoreHomeFgt) = page.requireView().findViewById<RecyclerView>(R.id.rv_discount_card)

    /**
     * Only laid-out children are searched, so the row must be on screen; startsWith matches a
     * table prefix, so "A1" matches "A12-4人桌"; first throws when nothing matches.
     */
    private fun cardRow(page: StoreHomeFgt, time: String, table: String): View {
        val list = cards(page)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.text(R.id.tv_time) == time && it.text(R.id.tv_seat_name).startsWith(table) }
    }

    /** The text that the row's count bar draws. */
    private fun left(row: View): String {
        // The bar paints its text instead of holding it in a TextView, so a Canvas subclass
        // captures the string passed to drawText.
        var drawn = ""
        row.findViewById<CustomProgressBar>(R.id.pb_discount_count).draw(object : android.graphics.Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) {
                // Only the last drawText call is kept.
                drawn = text
            }
        })
        return drawn
    }

    private fun grab(page: StoreHomeFgt, time: String, table: String) =
        cardRow(page, time, table).findViewById<View>(R.id.fl_grab_discount).performClick()

    /**
     * isShown also needs every ancestor visible, so a hidden parent counts as not shown.
     */
    private fun panelShown(page: StoreHomeFgt) = page.requireView().findViewById<View>(R.id.card_discount).isShown

    /**
     * Item 0 is collecting and item 1 is sharing in the tests below.
     */
    private fun menuItem(page: StoreHomeFgt, id: Int) = page.getToolbar()!!.menu.findItem(id)

    @Test
    fun aSignedInUserSeesTheStoreAndItsCardsGrabsOneAndGoesOnToOrder() {
        signedIn()
        // At 10:45 the 11:30 cards are under an hour away, while the 18:00 ones are over seven
        // hours away.
        serverClockAt(10, 45)
        val (main, page) = openStoreFromHome("湖畔小馆")
        val v = page.requireView()
        assertEquals("杭帮菜|人均88.0元以下", v.text(R.id.tv_store_dis))
        assertEquals("杭州市西湖区北山街12号", v.text(R.id.tv_store_address))
        val calendar = v.findViewById<RecyclerView>(R.id.rv_discount_calendar)
        // Seven calendar days and four cards for the first day; waiting on both keeps the text
        // checks below stable.
        waitLaidOut("calendar and cards") { calendar.adapter!!.itemCount == 7 && cards(page).childCount == 4 }
        assertEquals(listOf("今天", "明天", "后天"), rowTexts(calendar, R.id.tv_time_name).take(3))
        // Cards start in time order: two at 11:30, then two at 18:00.
        assertEquals(listOf("11:30", "11:30", "18:00", "18:00"), rowTexts(cards(page), R.id.tv_time))
        assertEquals(listOf("A12-4人桌", "B16-8人包厢"), rowTexts(cards(page), R.id.tv_seat_name).take(2))
        assertEquals(listOf("6.8折", "8.5折"), rowTexts(cards(page), R.id.tv_discount).take(2))
        // The A1 slot at 18:00 starts with two left.
        assertEquals("剩2份", left(cardRow(page, "18:00", "A1")))
        assertTrue(!panelShown(page))
        // Sorting by discount puts the two 6.8 cards before the two 8.5 ones.
        v.findViewById<View>(R.id.tv_sort_discount).performClick()
        waitLaidOut("sorted by discount") { rowTexts(cards(page), R.id.tv_discount) == listOf("6.8折", "6.8折", "8.5折", "8.5折") }

        grab(page, "18:00", "A1")
        // A grab shows a popup in its own window and the held-card panel on the page; both must
        // appear.
        waitLaidOut("grabbed") { popupView(main, R.id.tv_pop_grab_discount) != null && panelShown(page) }
        assertEquals("已抢到6.8折", popupText(main, R.id.tv_pop_grab_discount))
        assertTrue(popupText(main, R.id.tv_pop_grab_tips)!!.endsWith("18:00  2-4人桌"))
        // After the list reloads, the grabbed slot's count drops from two to one.
        waitLaidOut("inventory") { left(cardRow(page, "18:00", "A1")) == "剩1份" }
        assertEquals("6.8折", v.text(R.id.tv_grab_discount))
        assertEquals(page.getString(R.string.has_grab), v.text(R.id.tv_grab_hint))
        // The countdown runs from 10:45 to 18:00, 7 h 15 min, shown with full-width colons as
        // 07：15：ss, or 07：14：ss once a second passes; the text doubles as the failure message.
        assertTrue(v.text(R.id.tv_discount_use_time), v.text(R.id.tv_discount_use_time).matches(Regex("07：1[45]：\\d\\d")))

        // Starting the order opens store 1's menu and closes the popup.
        popupView(main, R.id.tv_start_order)!!.performClick()
        waitFor("menu") { find<StoreMenuFgt>(main) != null }
        assertEquals(1L, find<StoreMenuFgt>(main)!!.requireArguments().getLong("storeId"))
        assertEquals(null, popupView(main, R.id.tv_start_order))
    }

    @Test
    fun eachAnswerToAGrabHasItsPopupOrDialog() {
        val user = signedIn()
        serverClockAt(10, 45)
        val (main, page) = openStoreFromHome("湖畔小馆")
        waitLaidOut("cards") { cards(page).childCount == 4 }

        // 9003: less than an hour before the meal
        grab(page, "11:30", "A1")
        // Polled, since the dialog appears only after the server answers.
        waitFor("time-limit dialog") { latestAlert() != null }
        assertEquals("折扣优惠需至少提前1个小时抢购，该时间段折扣优惠无法再抢购", latestAlert()!!.message())
        latestAlert()!!.confirm()

        // 9006: someone else took the last one meanwhile; closing the popup reloads the list
        api("goods/grabCard", mapOf("storeDiscountId" to cardId(1, "B1", 18, 0)), otherUserToken())
        grab(page, "18:00", "B1")
        waitLaidOut("no-card popup") { popupView(main, R.id.iv_pop_close) != null }
        popupView(main, R.id.iv_pop_close)!!.performClick()
        // Closing the popup reloads the list, and the slot's bar then reads sold out.
        waitLaidOut("sold out") { left(cardRow(page, "18:00", "B1")) == "已抢光" }

        // 9004: a card is held already; "use new" swaps it for the one tapped on another day
        api("goods/grabCard", mapOf("storeDiscountId" to cardId(1, "A1", 18, 0)), user.token)
        // Child 1 of the calendar is tomorrow.
        page.requireView().findViewById<RecyclerView>(R.id.rv_discount_calendar).getChildAt(1).performClick()
        val tomorrows = cardId(1, "B1", 11, 30, 1)
        // Waits on the adapter's data for tomorrow's B1 card id, since the visible rows may still
        // be today's.
        waitLaidOut("tomorrow's cards") { (cards(page).adapter as DiscountCardAdapter).data.any { it.storeDiscountId == tomorrows } }
        grab(page, "11:30", "B1")
        waitLaidOut("change popup") { popupView(main, R.id.tv_use_new) != null }
        popupView(main, R.id.tv_use_new)!!.performClick()
        waitLaidOut("changed") { popupText(main, R.id.tv_pop_grab_discount) == "已抢到8.5折" }
        waitLaidOut("the held card's panel") { page.requireView().text(R.id.tv_grab_discount) == "8.5折" }
        // The server now reports tomorrow's card as the one held at store 1, so the swap reached
        // the server, not just the screen.
        assertEquals(tomorrows, api("goods/getCouponExist", mapOf("storeId" to 1), user.token).getJSONObject("data").getLongValue("storeDiscountId"))
        popupView(main, R.id.iv_pop_close)!!.performClick()

        // 9009: an unpaid order at the store; the dialog leads to it
        val order = api("order/saveOrder", mapOf("storeId" to 1, "paymentAmount" to 5.0,
            "goodsList" to listOf(mapOf("goodsId" to 101, "buyCount" to 1, "totalPrice" to 3.0))), user.token).getJSONObject("data").getLongValue("orderId")
        // This slot is also under an hour away, yet the unpaid-order dialog is the one expected.
        grab(page, "11:30", "A1")
        waitFor("unpaid-order dialog") { latestAlert()?.message() == "您当前有待支付的该店订单，请先支付或取消该订单后，再抢购新折扣" }
        latestAlert()!!.confirm()
        waitFor("order page") { find<OrderDetailFgt>(main) != null }
        // Confirming opens that order's detail page with its id as the argument.
        assertEquals(order, find<OrderDetailFgt>(main)!!.requireArguments().getLong(OrderDetailFgt.EXTRAS_ORDER_ID))
    }

    @Test
    fun anUnpaidOrdersPanelCountsDownItsPayTimeAndReloadsWhenItEnds() {
        val user = signedIn()
        serverClockAt(10, 45)
        // The order is placed at 10:45 with the 18:00 A1 card, so the page shows the pay panel
        // rather than a held card.
        val order = unpaidOrderAtStore1(user.token!!, cardId(1, "A1", 18, 0))
        val (main, page) = openStoreFromHome("湖畔小馆")
        val v = page.requireView()
        waitLaidOut("panel") { panelShown(page) }
        assertEquals(page.getString(R.string.has_wait_pay_order), v.text(R.id.tv_grab_hint))
        assertTrue(v.text(R.id.tv_discount_create_time).endsWith("10:45"))
        // A pay countdown of about 15 minutes: 00：15：ss at first, 00：14：ss once a second has
        // passed.
        assertTrue(v.text(R.id.tv_discount_use_time), v.text(R.id.tv_discount_use_time).matches(Regex("00：1[45]：\\d\\d")))
        v.findViewById<View>(R.id.card_discount).performClick()
        waitFor("order page") { find<OrderDetailFgt>(main) != null }
        assertEquals(order, find<OrderDetailFgt>(main)!!.requireArguments().getLong(OrderDetailFgt.EXTRAS_ORDER_ID))
        main.onBackPressed()
        waitFor("back") { find<OrderDetailFgt>(main) == null }

        // the pay window closes: the server cancels the order and the page reloads without the panel
        StubServer.advanceClock(Duration.ofMinutes(15).toMillis())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        waitLaidOut("panel gone") { !panelShown(page) }
        // The cancelled order's card goes back into inventory, two left again.
        waitLaidOut("card back") { left(cardRow(page, "18:00", "A1")) == "剩2份" }
    }

    @Test
    fun thePageReloadsWhenTheUserSignsInAnOrderChangesOrTheCartIsCleared() {
        // This number shows as 138****8000, the signed-in test user's number, so the order belongs
        // to the account the app signs into next.
        val token = otherUserToken("13800138000")
        serverClockAt(10, 45)
        unpaidOrderAtStore1(token, cardId(1, "A1", 18, 0))
        val (_, page) = openStoreFromHome("湖畔小馆")
        waitLaidOut("cards") { cards(page).childCount == 4 }
        // Signed out, the page has no user to show the panel for.
        assertTrue(!panelShown(page))

        signedIn()
        // Signing in alone must make the page reload and find that order.
        waitLaidOut("the user's unpaid order") { panelShown(page) }

        val orderId = api("order/getOrderList", mapOf("userId" to 1, "status" to 0, "pageSize" to 10, "pageNo" to 1), token)
            .getJSONArray("data").getJSONObject(0).getLongValue("orderId")
        api("order/cancelOrder", mapOf("orderId" to orderId), token)
        // The cancel goes through the api, so the event is posted by hand to make the page reload.
        EventBus.getDefault().post(OrderStatusChangeEvent())
        waitLaidOut("order gone") { !panelShown(page) }

        api("goods/grabCard", mapOf("storeDiscountId" to cardId(1, "B1", 18, 0)), otherUserToken())
        // The other user's grab empties the 18:00 B1 slot, and the cart-clean event alone must
        // reload the list to show it.
        EventBus.getDefault().post(ShopCartCleanEvent())
        waitLaidOut("list reloaded") { left(cardRow(page, "18:00", "B1")) == "已抢光" }
    }

    @Test
    fun grabbingAndCollectingNeedASignedInUserCollectingFlipsTheStarAndSharingSendsTheStoreLink() {
        serverClockAt(10, 45)
        val (main, page) = openStoreFromHome("湖畔小馆")
        waitLaidOut("cards") { cards(page).childCount == 4 }
        grab(page, "18:00", "A1")
        // Signed out, grabbing starts login, and so does collecting on the next line.
        loginStartedBy(main)
        page.getToolbar()!!.menu.performIdentifierAction(0, 0)
        loginStartedBy(main)
        // The star stays off when collecting is refused.
        assertTrue(!menuItem(page, 0).isChecked)

        val user = signedIn()
        val end = System.currentTimeMillis() + 1000
        // Waits a full second of real time so the reload after signing in is over before
        // collection requests are counted.
        waitLaidOut("the reload on signing in") { System.currentTimeMillis() > end }
        // a second tap within the second sends nothing
        val sent = AtomicInteger()
        // join bumps sent each time it is called, and the test expects one call for the two taps
        // that follow.
        server.held["goods/addOrDeleteCollection"] = object : CompletableFuture<Any?>() {
            override fun join(): Any? = null.also { sent.incrementAndGet() }
        }
        page.getToolbar()!!.menu.performIdentifierAction(0, 0)
        // The second tap comes within the same second.
        page.getToolbar()!!.menu.performIdentifierAction(0, 0)
        waitLaidOut("collected") { menuItem(page, 0).isChecked }
        settle()
        // Checked after settle, so a delayed second request would have been counted.
        assertEquals(1, sent.get())
        // The server's count confirms the single collection.
        assertEquals(1, api("user/getMineInfo", mapOf("userId" to user.userId), user.token).getJSONObject("data").getIntValue("collectionCount"))
        page.getToolbar()!!.menu.performIdentifierAction(0, 0)
        waitLaidOut("uncollected") { !menuItem(page, 0).isChecked }
        assertEquals(0, api("user/getMineInfo", mapOf("userId" to user.userId), user.token).getJSONObject("data").getIntValue("collectionCount"))

        page.getToolbar()!!.menu.performIdentifierAction(1, 0)
        val chooser = nextStarted(main)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose text holds the store's pitch and ends with the
        // share URL plus store id 1.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("【湖畔小馆】6.8折起优惠券等你来抢！先到先得"))
        assertTrue(text, text.endsWith("\n" + Constants.SHARE_STORE_URL + "1"))
    }

    @Test
    fun storeDetailsShowTheStoreDialItAndWithoutAMapAppAskForOne() {
        val (main, page) = openStoreFromHome("湖畔小馆")
        // On this page iv_back leads to the details page.
        page.requireView().findViewById<View>(R.id.iv_back).performClick()
        waitLaidOut("details") { find<StoreDetailFgt>(main)?.view != null }
        val v = find<StoreDetailFgt>(main)!!.requireView()
        assertEquals(listOf("湖畔小馆", "10:00-22:00", "0571-87000001", "杭州市西湖区北山街12号"),
            listOf(R.id.tv_store_name, R.id.tv_store_open_time, R.id.tv_store_phone, R.id.tv_store_address).map { v.text(it) })
        // The banner's first child is cast to its ViewPager; the adapter must hold two images.
        assertEquals(2, v.findViewById<Banner>(R.id.v_store_banner).let { b -> (b.getChildAt(0) as androidx.viewpager.widget.ViewPager).adapter!!.count })

        v.findViewById<View>(R.id.ll_store_phone).performClick()
        // The dial intent is read from the application's shadow rather than the activity's.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0571-87000001", dial.dataString)

        v.findViewById<View>(R.id.ll_store_address).performClick()
        // With no map app installed, a toast shows and no activity starts.
        assertEquals("请下载百度或高德地图客户端", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(main))
    }

    @Test
    fun theRouteToTheStoreOpensTheInstalledMapAppsAndMarkersFallBackToTheWebMap() {
        val (main, page) = openStoreFromHome("湖畔小馆")
        val address = page.requireView().findViewById<View>(R.id.tv_store_address)
        val apps = shadowOf(app.packageManager)
        // A bare PackageInfo with only the package name registers the app as installed.
        fun install(pkg: String) = apps.installPackage(PackageInfo().apply { packageName = pkg })
        // Baidu gets the store's own point, 30.262,120.151, unchanged.
        val baiduRoute = "baidumap://map/direction?destination=name:${Uri.encode("杭州市西湖区北山街12号")}|latlng:30.262,120.151&mode=driving&sy=0&index=0&target=0"

        // AMap alone: a confirmation, then AMap's route plan with the point converted to its coordinates
        install("com.autonavi.minimap")
        address.performClick()
        assertEquals("即将打开高德地图，是否继续？", latestAlert()!!.message())
        latestAlert()!!.confirm()
        // Idled so the launch that follows the confirm runs before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val amap = nextStarted(main)!!
        assertEquals("com.autonavi.minimap", amap.`package`)
        val uri = amap.data!!
        assertEquals("amapuri", uri.scheme)
        assertEquals(page.getString(R.string.app_name), uri.getQueryParameter("sourceApplication"))
        assertEquals("杭州市西湖区北山街12号", uri.getQueryParameter("dname"))
        // AMap's point moves from 30.262,120.151 to about 30.2562,120.1445; the 5e-4 tolerance
        // absorbs rounding in the conversion.
        assertEquals(30.2562, uri.getQueryParameter("dlat")!!.toDouble(), 5e-4)
        assertEquals(120.1445, uri.getQueryParameter("dlon")!!.toDouble(), 5e-4)

        // both: a chooser; Baidu gets the point as given
        install("com.baidu.BaiduMap")
        address.performClick()
        // With both installed, a chooser dialog lists them, and tapping the Baidu row launches it
        // with no confirmation.
        latestAlert()!!.findViewById<View>(R.id.ll_baidu)!!.performClick()
        assertEquals(baiduRoute, nextStarted(main)!!.dataString)

        // Baidu alone: a confirmation
        apps.removePackage("com.autonavi.minimap")
        address.performClick()
        assertEquals("即将打开百度地图，是否继续？", latestAlert()!!.message())
        latestAlert()!!.confirm()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(baiduRoute, nextStarted(main)!!.dataString)

        // no map app: a marker opens Baidu's web map in the app's web page
        apps.removePackage("com.baidu.BaiduMap")
        // Called with longitude before latitude; the web URL puts them back as latitude,longitude.
        MapNavigator.chooseMapForMarker(main, "120.151", "30.262", "悦", "湖畔小馆", "北山街12号")
        val web = nextStarted(main)!!
        assertEquals(SimpleTitleWebActivity::class.java.name, web.component!!.className)
        assertEquals("悦", web.getStringExtra("title"))
        // The title, content and src values are URL-encoded in the marker link.
        assertEquals("http://api.map.baidu.com/marker?location=30.262,120.151&title=${Uri.encode("悦")}&content=${Uri.encode("湖畔小馆")}&output=html&src=${Uri.encode("北山街12号")}",
            web.getStringExtra("url"))
    }
}
