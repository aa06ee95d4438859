/*
 * Drives the home tab's scan button under Robolectric and answers the scanner request by feeding a
 * result back into the main activity. tapScan clicks the button, scannerAsked waits for the
 * request the activity started for a result and takes it, and answer replies to exactly that
 * request, so every tap must be paired with one scannerAsked before answer is called. A code made
 * of SHARE_STORE_URL plus a store id must open that store. A signed-out user, a foreign or
 * malformed code, a cancelled scan and a device with no scanner app must each end with no store
 * page.
 */
package com.bratatro.yue

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.home.scan.ScanFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.utilitie.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Scanning a store's code from the home tab. */
class ScanTest : AppTest() {

    private fun tapScan(main: MainActivity) = find<HomeFgt>(main)!!.requireView().findViewById<View>(R.id.iv_scan).performClick()

    /** The request to the scanner app, once the scan page has asked. */
    private fun scannerAsked(main: MainActivity): Intent {
        // Peeking only polls; the next line takes the request off the queue, so a later
        // scannerAsked waits for a fresh tap rather than seeing this one again.
        waitFor("scanner asked") { shadowOf(main).peekNextStartedActivityForResult() != null }
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    private fun answer(main: MainActivity, ask: Intent, code: String?, result: Int = Activity.RESULT_OK) {
        // A null code sends a null data intent, as a cancelled scanner would; otherwise the code
        // travels in the SCAN_RESULT extra.
        shadowOf(main).receiveResult(ask, result, code?.let { Intent().putExtra("SCAN_RESULT", it) })
        // The condition is always true, so this waits only as long as waitLaidOut itself takes
        // before the caller asserts on the result's effects.
        waitLaidOut("a frame") { true }
    }

    @Test
    fun aStoreCodeOpensThatStore() {
        signedIn()
        val main = mainInHangzhou()
        tapScan(main)
        val ask = scannerAsked(main)
        // The request uses the public ZXing scan action rather than naming one scanner app.
        assertEquals("com.google.zxing.client.android.SCAN", ask.action)
        // Store id 2 must resolve to the store whose name the next line waits for.
        answer(main, ask, Constants.SHARE_STORE_URL + "2")
        waitLaidOut("store page") { find<StoreHomeFgt>(main)?.view?.text(R.id.tv_store_name) == "老街火锅" }
    }

    @Test
    fun scanningNeedsASignedInUserAScannerAndOneOfTheAppsStoreCodes() {
        val main = mainInHangzhou()
        tapScan(main)
        loginStartedBy(main)
        // Signed out, the tap leads to login and never pushes the scan page.
        assertEquals(null, find<ScanFgt>(main))

        signedIn()
        tapScan(main)
        var ask = scannerAsked(main)
        answer(main, ask, "https://example.com/shop/2")
        assertEquals("不是本应用的店铺二维码", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        val scan = find<ScanFgt>(main)!!.requireView()
        scan.findViewById<View>(R.id.tv_scan).performClick()
        ask = scannerAsked(main)
        // A suffix that is not a plain id after the store URL is refused with the same toast as a
        // foreign link.
        answer(main, ask, Constants.SHARE_STORE_URL + "2x")
        assertEquals("不是本应用的店铺二维码", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        scan.findViewById<View>(R.id.tv_scan).performClick()
        // A cancelled scan must be silent: no toast and no store page.
        answer(main, scannerAsked(main), null, Activity.RESULT_CANCELED)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertEquals(null, find<StoreHomeFgt>(main))

        // From here Robolectric starts only intents that resolve to an installed activity, so with
        // no scanner app the scan request finds nothing and the no-scanner toast appears instead.
        shadowOf(app).checkActivities(true)
        scan.findViewById<View>(R.id.tv_scan).performClick()
        assertEquals("未找到扫码应用", ShadowToast.getTextOfLatestToast())
    }
}
