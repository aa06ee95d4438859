/*
 * Test helpers shared by the screen tests. They read and seed StubServer's private state by
 * reflection, pump the main looper frame by frame or for a second, and read row texts. They also
 * fake a drag on a SmartRefreshLayout to refresh or load more.
 */
package com.bratatro.yue

import com.alibaba.fastjson.JSONObject
import com.bratatro.yue.stubserver.StubServer

/** Helpers of the home, search, web and update tests. */

/** A field of the stand-in server's state (its Backend), for tests that need a state the seed lacks. */
@Suppress("UNCHECKED_CAST")
fun <T> StubServer.state(field: String): T {
    // Two reflective reads: first StubServer's private backend, then the named field on it. An
    // unknown field throws NoSuchFieldException, and a wrong T only fails where the caller uses
    // the value.
    val backend = StubServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(this)
    return backend.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(backend) as T
}

/** Adds [count] plain stores like store [like] (ids from 100, names "<name> 1".."<name> count") to its city. */
fun StubServer.addStoresLike(like: Long, count: Int) {
    val stores: MutableMap<Long, JSONObject> = state("stores")
    val model = stores[like]!!
    for (i in 1..count) {
        // Each entry is a top-level copy of the model with a new id and name, featured set to
        // false, and the latitude moved 0.01 per step. For example, like 2 and count 9 adds ids
        // 101 to 109, replacing any store that already has one of those ids.
        stores[100L + i] = JSONObject(LinkedHashMap(model)).fluentPut("storeId", 100L + i)
            .fluentPut("storeName", "${model.getString("storeName")} $i").fluentPut("featured", false)
            .fluentPut("latitude", model.getDoubleValue("latitude") + i * 0.01)
    }
}

/** Lets a second pass on the main looper (for what must not happen meanwhile). */
fun AppTest.settle() {
    val end = System.currentTimeMillis() + 1000
    // The condition becomes true only after a second, so the looper is pumped repeatedly until
    // then.
    waitFor("a second") { System.currentTimeMillis() > end }
}

/** Pulling up [layout] twice loads the 12 [ids] of a list paged by ten, each once, and nothing after the last page. */
fun AppTest.pagesTwelveByTen(layout: android.view.ViewGroup, ids: () -> List<Any?>) {
    waitLaidOut("first page") { ids().size == 10 }
    // a pull is let go while the first page's refresh is still ending, so it is tried again until one loads
    waitLaidOut("second page") {
        if (ids().size < 12) pull(layout, down = false)
        ids().size == 12
    }
    // The set size catches the same store being loaded on two pages.
    org.junit.Assert.assertEquals(12, ids().toSet().size)
    pull(layout, down = false)
    settle()
    // A pull after the last page must add nothing, even after a second of settling.
    org.junit.Assert.assertEquals(12, ids().size)
}

/** Like [AppTest.waitFor], but lets a frame pass each round (layout, Glide and other posted work). */
fun AppTest.waitLaidOut(what: String, done: () -> Boolean) = waitFor(what) {
    // idleFor moves the looper's clock forward 16 ms and runs whatever falls due, so delayed posts
    // progress, which idle alone would not do.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
    done()
}

/** The text of view [id] in each row that [list] shows. */
fun rowTexts(list: androidx.recyclerview.widget.RecyclerView, id: Int): List<String> =
    (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString() }

/** A finger pulling the SmartRefreshLayout [layout] down (refresh) or up (load more), its content scrolled to that end. */
fun pull(layout: android.view.ViewGroup, down: Boolean) {
    val content = layout.getChildAt(1)
    // Child 1 is scrolled to the end being pulled. A RecyclerView goes to its first or last
    // adapter item, and any other view goes to a y far past its content.
    if (content is androidx.recyclerview.widget.RecyclerView) content.scrollToPosition(if (down) 0 else content.adapter!!.itemCount - 1)
    else content.scrollTo(0, if (down) 0 else 1_000_000)
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
    val x = layout.width / 2f
    val y = layout.height / 2f
    // Five moves of 60 px each, 300 px in all. On an 800 px layout, a pull up goes from y 400 to y
    // 100.
    val dy = if (down) 60f else -60f
    val t = android.os.SystemClock.uptimeMillis()
    // Every event uses t as both its down time and its event time, with no meta state.
    fun send(action: Int, at: Float) = layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, at, 0))
    send(android.view.MotionEvent.ACTION_DOWN, y)
    for (i in 1..5) send(android.view.MotionEvent.ACTION_MOVE, y + dy * i)
    send(android.view.MotionEvent.ACTION_UP, y + dy * 5)
}
