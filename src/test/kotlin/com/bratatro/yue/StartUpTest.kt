/*
 * Walks the first launch. The splash screen, after a second of main-looper time, starts the guide;
 * moving to the guide's last page and tapping it starts the main screen, and a second splash then
 * skips the guide. The main activity is then opened in Hangzhou, waits for home content from the
 * server, and is switched through the suggest, cart and mine tabs by checking radio buttons.
 * Finally it is recreated from saved state, and fragments are counted by class to prove the tabs
 * are restored, not added a second time.
 */
package com.bratatro.yue

import android.os.Looper
import android.widget.RadioGroup
import com.bratatro.yue.module.cart.ShoppingCartFragment
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.main.FirstFgt
import com.bratatro.yue.module.main.ForthFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.main.SecondFgt
import com.bratatro.yue.module.main.ThirdFgt
import com.bratatro.yue.module.mine.MineFragment
import com.bratatro.yue.module.mine.about.GuideActivity
import com.bratatro.yue.module.mine.about.SplashActivity
import com.bratatro.yue.module.suggest.SuggestFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartUpTest : AppTest() {

    private fun launchSplash(): android.content.Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash moves on after a delay; running the main looper a second ahead lets its
        // started intent be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return nextStarted(splash)!!
    }

    @Test
    fun firstLaunchShowsTheGuideOnceThenTheMainScreenWithItsFourTabs() {
        // The guide is built from the very intent the splash started, so any extras it carries
        // reach the guide.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, launchSplash().also {
            assertEquals(GuideActivity::class.java.name, it.component!!.className)
        }).setup().get()
        val pages = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)
        pages.currentItem = pages.adapter!!.count - 1
        // Idling lets the pager lay out the page just selected before its view is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        pages.getChildAt(pages.childCount - 1).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(guide)!!.component!!.className)
        // The guide is shown only once: the next splash goes straight to the main screen.
        assertEquals(MainActivity::class.java.name, launchSplash().component!!.className)

        // The location is fixed before the activity is built, so its first home load uses
        // Hangzhou.
        placeUserAt(30.27, 120.16, "杭州市")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitFor("home tab") { find<HomeFgt>(main)?.isVisible == true }
        waitFor("the home content from the server") { "湖畔小馆" in screenText(find<HomeFgt>(main)!!.requireView()) }
        // Printed for inspection only; nothing asserts on it.
        println("The home screen holds: " + screenText(find<HomeFgt>(main)!!.requireView()))
        val tabs = main.findViewById<RadioGroup>(R.id.rg_home_tab)
        tabs.check(R.id.rb_suggest)
        waitFor("suggest tab") { find<SuggestFgt>(main)?.isVisible == true }
        tabs.check(R.id.rb_shopping_cart)
        waitFor("cart tab") { find<ShoppingCartFragment>(main)?.isVisible == true }
        tabs.check(R.id.rb_mine)
        waitFor("mine tab") { find<MineFragment>(main)?.isVisible == true }
        // Tabs are switched by hiding and showing, so the first tab's fragment stays attached but
        // hidden.
        assertTrue(find<FirstFgt>(main)!!.isHidden)

        // the main screen recreated from its saved state keeps one of each tab
        val again = controller.recreate().get()
        waitFor("home tab again") { find<HomeFgt>(again)?.view != null }
        // Each of the four tab fragments and the home fragment must appear exactly once after
        // recreation.
        assertEquals(listOf(1, 1, 1, 1, 1), listOf(FirstFgt::class, SecondFgt::class, ThirdFgt::class, ForthFgt::class, HomeFgt::class)
            .map { tab -> fragments(again).count { tab.isInstance(it) } })
    }
}
