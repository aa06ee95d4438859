/*
 * Checks the home screen against StubServer's seed data. It covers the city chosen for a location
 * in service, a location outside service, and a denied permission. It also covers the city
 * chooser, the store, featured and marquee lists, banners and store rows opening their pages,
 * paging by pull, and the repository's retry after a failed page. Each test starts MainActivity,
 * waits for its HomeFgt, and then waits on rendered rows rather than on requests.
 */
package com.bratatro.yue

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.location.BDLocation
import com.bratatro.yue.api.CommonService
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.eventbus.CityChangeEvent
import com.bratatro.yue.module.home.AllStoreApt
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.home.choosecity.ChooseCityFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.suggest.SuggestFgt
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.repository.Status
import com.bratatro.yue.utilitie.Constants
import com.bratatro.yue.utilitie.RetrofitHelper
import com.chad.library.adapter.base.BaseViewHolder
import com.github.carecluse.superutil.CacheMemoryUtils
import com.youth.banner.Banner
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yanzhenjie.permission.bridge.RequestManager
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.util.concurrent.CompletableFuture

/** Locating the user, choosing the city, and the home feed. */
class HomeTest : AppTest() {

    /**
     * Records the city name of every CityChangeEvent in order; register it before startHome to see
     * the first change.
     */
    class CitySpy {
        val seen = mutableListOf<String?>()

        @Subscribe
        fun on(event: CityChangeEvent) {
            seen += event.city.cityName
        }
    }

    private fun startHome(): Pair<MainActivity, View> {
        // setup takes the activity through create, start, resume and visible.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("home tab") { find<HomeFgt>(main)?.view != null }
        return main to find<HomeFgt>(main)!!.requireView()
    }

    /**
     * Null until the app has picked a city; AppTest empties this cache between tests.
     */
    private fun currentCity(): ServiceCity? = CacheMemoryUtils.getInstance().get(Constants.CACHE_CURRENT_CITY)

    @Test
    fun locatesTheUserInTheirServiceCityOnceAndLetsThemChooseAnother() {
        placeUserAt(31.236, 121.48, "上海市")
        val spy = CitySpy().also { EventBus.getDefault().register(it) }
        val (main, home) = startHome()
        val city = home.findViewById<TextView>(R.id.tv_city)
        val stores = home.findViewById<RecyclerView>(R.id.rv_all_store)
        // Waits for the label and the one Shanghai store, which shows the city's stores have come
        // back.
        waitLaidOut("Shanghai's stores") { city.text == "上海市" && rowTexts(stores, R.id.tv_name) == listOf("外滩本帮菜") }
        assertEquals(2L, currentCity()!!.cityId)
        // The latitude matches within 1e-6, so the cached BDLocation carries the location placed
        // above.
        assertEquals(31.236, CacheMemoryUtils.getInstance().get<BDLocation>(Constants.CACHE_LOCATION).latitude, 1e-6)
        // One more second lets any repeated location or reload reach the spy before it is checked.
        settle()
        assertEquals("one fix, one city change, no reload loop", listOf("上海市"), spy.seen)

        city.performClick()
        waitLaidOut("service cities") {
            // The chooser lists both service cities with 杭州市 first, and row 0 is clicked below to
            // pick it.
            find<ChooseCityFgt>(main)?.view?.let { rowTexts(it.findViewById(R.id.rv_city), R.id.tv_city_name) } == listOf("杭州市", "上海市")
        }
        val choose = find<ChooseCityFgt>(main)!!.requireView()
        assertEquals("当前城市：上海市", choose.findViewById<TextView>(R.id.tv_current_city).text)
        choose.findViewById<RecyclerView>(R.id.rv_city).getChildAt(0).performClick()
        // Picking a city closes the chooser and reloads Hangzhou's three stores into the same
        // list.
        waitLaidOut("Hangzhou's stores") { find<ChooseCityFgt>(main) == null && rowTexts(stores, R.id.tv_name).size == 3 }
        assertEquals("杭州市", city.text)
        assertEquals(1L, currentCity()!!.cityId)
        // The choice adds exactly one change event after the first.
        assertEquals(listOf("上海市", "杭州市"), spy.seen)
    }

    @Test
    fun aFixOutsideTheServiceCitiesFallsBackToTheDefaultCity() {
        placeUserAt(32.065, 118.803, "南京市")
        val (_, home) = startHome()
        val stores = home.findViewById<RecyclerView>(R.id.rv_all_store)
        // Three rows is Hangzhou's store count, since Nanjing is not a service city.
        waitLaidOut("default city's stores") { rowTexts(stores, R.id.tv_name).size == 3 }
        assertEquals("杭州市", home.findViewById<TextView>(R.id.tv_city).text)
        assertEquals(1L, currentCity()!!.cityId)
        // Each address starts with the distance: "312.5km 杭州市…" gives 312.5, the text before "km
        // ".
        assertTrue(rowTexts(stores, R.id.tv_address).all { it.substringBefore("km ").toDouble() > 200 })
    }

    @Test
    fun withoutLocationPermissionTheDefaultCityIsUsedAndNothingBreaksBeforeIt() {
        // AndPermission's one request thread may still wait for an answer an earlier test never gave
        RequestManager::class.java.getDeclaredField("sManager").apply { isAccessible = true }.set(null, null)
        val (main, home) = startHome()
        var ask: Intent? = null
        waitFor("permission request") {
            // The bridge may be started from the activity or from the application context, so both
            // queues are read.
            ask = shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            ask?.component?.className == BridgeActivity::class.java.name
        }
        // no city is known yet: a pull to refresh does nothing
        pull(home.findViewById(R.id.refresh_layout), down = true)
        assertNull(currentCity())

        // Rebuilds the bridge from the captured intent and denies every permission it asked for,
        // with one result per permission.
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, ask).create().get()
        val request = shadowOf(bridge).lastRequestedPermission
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val stores = home.findViewById<RecyclerView>(R.id.rv_all_store)
        waitLaidOut("default city's stores") { rowTexts(stores, R.id.tv_name).size == 3 }
        // The denial is reported by a toast, and the default city's stores load anyway.
        assertTrue(ShadowToast.showedToast("定位失败，请开启定位服务后重试"))
        assertEquals("杭州市", home.findViewById<TextView>(R.id.tv_city).text)
        assertEquals(1L, currentCity()!!.cityId)
        // without a fix no distance is shown
        assertTrue(rowTexts(stores, R.id.tv_address).none { "km" in it })
    }

    @Test
    fun homeShowsTheCitysStoresAndOpensBannersAndStores() {
        placeUserAt(30.27, 120.16, "杭州市")
        val (main, home) = startHome()
        val stores = home.findViewById<RecyclerView>(R.id.rv_all_store)
        val featured = home.findViewById<RecyclerView>(R.id.rv_featured_store)
        val marquee = home.findViewById<ViewGroup>(R.id.tv_marquee)
        // Three stores, two featured stores and two marquee lines must all be laid out before
        // anything is read.
        waitLaidOut("home feed") { rowTexts(stores, R.id.tv_name).size == 3 && featured.childCount == 2 && marquee.childCount == 2 }
        assertEquals("搜索店铺名称", home.findViewById<TextView>(R.id.tv_search).hint)
        assertEquals(listOf("湖畔小馆", "老街火锅"), rowTexts(featured, R.id.tv_name))
        assertEquals(listOf("湖畔小馆", "晨光咖啡", "老街火锅"), rowTexts(stores, R.id.tv_name))
        val km = rowTexts(stores, R.id.tv_address).map { it.substringBefore("km ").toDouble() }
        // Stores are listed by distance from the location, nearest first.
        assertEquals(km.sorted(), km)
        val row = stores.getChildAt(0)
        // A distance with one decimal, then "km ", then the address, for example "1.2km
        // 杭州市西湖区北山街12号".
        assertTrue(row.findViewById<TextView>(R.id.tv_address).text.matches(Regex("\\d+\\.\\dkm 杭州市西湖区北山街12号")))
        assertEquals("杭帮菜 | 人均88.0元以下", row.findViewById<TextView>(R.id.tv_type).text)
        assertEquals("6.8", row.findViewById<TextView>(R.id.tv_discount_value).text)
        // store 1 recommends two goods: two of the three images
        assertEquals(listOf(true, true, false), listOf(R.id.iv_img_1, R.id.iv_img_2, R.id.iv_img_3).map { row.findViewById<ImageView>(it).drawable != null })
        assertEquals(listOf("139****5678 3分钟前 抢到一张6.8折券", "136****5432 12分钟前 抢到一张7.5折券"),
            (0 until marquee.childCount).map { (marquee.getChildAt(it) as TextView).text.toString() })

        // of the two banners only the second has a page to open
        val pager = home.findViewById<Banner>(R.id.banner).getChildAt(0) as ViewPager
        // Pages are sorted by left edge, so the clicks follow on-screen order.
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }
        assertEquals(2, pages.size)
        pages.forEach { it.performClick() }
        waitFor("ad page") { find<SuggestFgt>(main) != null }
        val ad = find<SuggestFgt>(main)!!
        // Exactly one SuggestFgt, so clicking both banners did not stack two pages.
        assertEquals(1, fragments(main).filterIsInstance<SuggestFgt>().size)
        assertEquals(server.baseUrl() + "static/matrix/#/home", shadowOf(ad.webView!!.webCreator.webView).lastLoadedUrl)
        main.onBackPressed()
        waitFor("back home") { find<SuggestFgt>(main) == null && find<HomeFgt>(main)!!.isVisible }

        stores.getChildAt(1).performClick()
        waitFor("store page") { find<StoreHomeFgt>(main) != null }
        // Row 1 is 晨光咖啡, which is store 3, as listed above.
        assertEquals(3L, find<StoreHomeFgt>(main)!!.requireArguments().getLong("storeId"))

        // the first row, recycled for store 3 and its one recommended goods, keeps no picture of store 1
        stores.adapter!!.bindViewHolder(stores.getChildViewHolder(row) as BaseViewHolder, 1)
        // Waits until the rebind, and any image loads it starts, have settled.
        waitLaidOut("row rebound") { row.findViewById<TextView>(R.id.tv_name).text == "晨光咖啡" }
        assertEquals(listOf(true, false, false), listOf(R.id.iv_img_1, R.id.iv_img_2, R.id.iv_img_3).map { row.findViewById<ImageView>(it).drawable != null })
    }

    @Test
    fun pullingUpPagesThroughTheStoresAndPullingDownStartsOver() {
        // Nine copies of store 2 bring Hangzhou to 12 stores: one page of ten and one of two.
        server.addStoresLike(2, 9)
        placeUserAt(30.27, 120.16, "杭州市")
        val (_, home) = startHome()
        val layout = home.findViewById<ViewGroup>(R.id.refresh_layout)
        val stores = home.findViewById<RecyclerView>(R.id.rv_all_store).adapter as AllStoreApt
        pagesTwelveByTen(layout) { stores.data.map { it.storeId } }
        pull(layout, down = true)
        // A pull down starts over at one page of ten, and a header height of 0 shows that the
        // refresh has ended.
        waitLaidOut("refreshed") { stores.data.size == 10 && layout.getChildAt(0).layoutParams.height == 0 }
        assertNotNull(currentCity())

        // the featured stores failing ends the refresh too
        server.held["goods/getFeatureStores"] = CompletableFuture.failedFuture<Unit>(IOException("down"))
        pull(layout, down = true)
        // Checked right after the pull: the header is open while the refresh runs.
        assertTrue(layout.getChildAt(0).layoutParams.height > 0)
        waitLaidOut("refresh ended") { layout.getChildAt(0).layoutParams.height == 0 }
    }

    @Test
    fun aRetryAsksAgainForThePageThatFailedAndARequestPathKeepsItsSlashes() {
        server.addStoresLike(2, 9)
        // Uses the repository directly, without any screen, for city 1.
        val stores = GoodsRepository.getInstance().searchStores(1L, null, null, null)
        waitFor("first page") { stores.pagedList.value?.size == 10 }
        server.held["goods/searchStores"] = CompletableFuture.failedFuture<Unit>(IOException("down"))
        stores.loadMore()
        waitFor("second page failed") { stores.refreshState.value == Status.LOAD_MORE_FAILED }
        // With nothing held, the retry's request goes through.
        server.held.clear()
        stores.retry()
        waitFor("second page") { stores.refreshState.value == Status.LOAD_MORE_SUCCESS }
        assertEquals(2, stores.pagedList.value!!.size)

        // The path keeps the slash inside "common/serviceCities". subscribeOn io keeps the
        // blocking call off Robolectric's main thread, and blockingFirst waits for the body.
        val cities = RetrofitHelper.retrofit.create(CommonService::class.java).stringRequest("common/serviceCities", emptyMap())
            .subscribeOn(Schedulers.io()).blockingFirst()
        // The body is the failure message, so a miss shows what came back.
        assertTrue(cities, "杭州市" in cities)
    }
}
