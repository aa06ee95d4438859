/*
 * Base for Robolectric tests of the whole app. Before each test, a StubServer starts on a port the
 * OS picks, and its base URL is written to the preferences the app reads. After each test, the
 * server stops and pending io work is allowed to finish. Then the static singletons that would
 * carry one test's Application, store or bus into the next test are dropped. Subclasses drive
 * screens with waitFor, which pumps the main looper while RxJava answers arrive, and read the
 * results with the fragment, text and intent helpers.
 */
package com.bratatro.yue

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.bratatro.yue.data.local.CartStoreDBMgt
import com.bratatro.yue.data.local.DiscountCardDBMgt
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.stubserver.StubServer
import com.bratatro.yue.utilitie.Constants
import io.objectbox.BoxStore
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Shared setup of the app's tests: the stand-in backend on a free loopback port, the app's base_url pointed at
 * it, and the statics that outlive one test's Application (EventBus, ObjectBox's default store) reset after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    /**
     * A new Application is created for each test, so anything an older one left in statics must be
     * reset afterwards.
     */
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Bugly's crash handler ends the JVM on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(null)
        // A static of StubServer; set to zero so a clock shift made in one test does not carry
        // into the next.
        StubServer.clockOffset = 0
        server = StubServer.start(0)
        // commit writes synchronously, so the URL is stored before the test starts any screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.SP_BASE_URL, server.baseUrl()).commit()
    }

    @After
    fun resetStatics() {
        server.stop()
        // Caching the user (runOnIoThread) posts an event: were it to come after the reset below, it would make a
        // default EventBus, and the next test's Application could not install its own. Wait for it first.
        val ioDone = java.util.concurrent.CountDownLatch(1)
        // The latch counts down only when this task runs on the io thread. If it has not run
        // within ten seconds, await returns and its result is ignored.
        com.bratatro.yue.utilitie.runOnIoThread { ioDone.countDown() }
        ioDone.await(10, java.util.concurrent.TimeUnit.SECONDS)
        // The store stays open: a request still on an io thread may read the signed-in user from it, and a
        // query on a closed store crashes the JVM. Each test's Application has a store in its own files dir.
        BoxStore.clearDefaultStore()
        // the app's local stores hold boxes of the closed store
        for (c in listOf(UserCache::class.java, GoodsDBMgt::class.java, DiscountCardDBMgt::class.java, CartStoreDBMgt::class.java)) {
            // Sets each manager's private static instance field to null through reflection, so no
            // singleton from this test survives into the next.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // clearCaches also empties EventBus's static caches of subscriber methods and event types,
        // which outlive any one bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        EventBus.clearCaches()
        // the in-memory cache (current city, location fix) and the test Geocoder outlive the Application
        (com.github.carecluse.superutil.CacheMemoryUtils::class.java.getDeclaredField("values").apply { isAccessible = true }
            .get(com.github.carecluse.superutil.CacheMemoryUtils.getInstance()) as MutableMap<*, *>).clear()
        com.baidu.location.LocationClient.setGeocoderForTest(null)
    }

    /** Puts the device at a place: location granted, a network fix there, and the Geocoder naming [city]. */
    fun placeUserAt(latitude: Double, longitude: Double, city: String?) {
        // Granted up front, so the app gets a location without a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = android.location.Location(android.location.LocationManager.NETWORK_PROVIDER)
        fix.latitude = latitude
        fix.longitude = longitude
        fix.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(fix.provider, fix)
        val geocoder = android.location.Geocoder(app)
        // One address whose locality is city; a null city gives an address with no locality.
        shadowOf(geocoder).setFromLocation(listOf(android.location.Address(java.util.Locale.CHINA).apply { locality = city }))
        com.baidu.location.LocationClient.setGeocoderForTest(geocoder)
    }

    /** Runs the main looper until [done] holds (network answers arrive from RxJava's io threads). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 8000, done: () -> Boolean) {
        // done runs at least once even with a zero timeout. With the default 8000 ms and 20 ms
        // sleeps, that allows at most about 400 rounds, fewer when idle takes time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs the tasks already due on the paused main looper, which is where answers posted
            // from io threads arrive.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * The next activity started, leaving out AndPermission's BridgeActivity: its one request thread, shared by the
     * tests of a run, asks for a permission only in the first test that wants one, whichever that is.
     */
    fun nextStarted(activity: Activity): android.content.Intent? = generateSequence { shadowOf(activity).nextStartedActivity }
        .firstOrNull { it.component?.className != com.yanzhenjie.permission.bridge.BridgeActivity::class.java.name }

    /** Waits for the next activity started (as [nextStarted] counts them), and gives its intent. */
    fun awaitStarted(activity: Activity, what: String): android.content.Intent {
        // Holds the value from the last call of the condition, the one that found an intent;
        // nextStarted removes bridge intents from the queue while it looks.
        var started: android.content.Intent? = null
        waitFor(what) { started = nextStarted(activity); started != null }
        // Non-null here, because waitFor returns only after the condition has seen an intent and
        // throws otherwise.
        return started!!
    }

    /** Every fragment shown anywhere under [activity]. */
    fun fragments(activity: FragmentActivity): List<Fragment> {
        // Depth-first, with each fragment followed by its children, so lastOrNull in find picks
        // later and deeper fragments.
        fun walk(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + walk(it.childFragmentManager.fragments) }
        return walk(activity.supportFragmentManager.fragments)
    }

    /** The texts that [root] shows, in order. */
    fun screenText(root: android.view.View): List<String> = when {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree
        // adds nothing.
        !root.isShown -> emptyList()
        root is android.widget.TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is android.view.ViewGroup -> (0 until root.childCount).flatMap { screenText(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The last match in walk order, for example a fragment added over an earlier one of the same
     * class.
     */
    inline fun <reified T : Fragment> find(activity: FragmentActivity): T? = fragments(activity).filterIsInstance<T>().lastOrNull()
}
