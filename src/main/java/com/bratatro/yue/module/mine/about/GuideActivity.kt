/*
 * Shows a first-run guide as swipeable full-screen pages with a row of dot indicators, one dot per
 * page. initView builds both lists from backgroundIds: initWelcomes inflates one view per
 * background and fills views, then one dot per background fills tagImgList and tag_lay. initAction
 * relies on both lists already being filled, because the adapter serves pages from views and the
 * page listener moves the selected state along tagImgList. Tapping the last page opens
 * MainActivity and closes the guide.
 */
package com.bratatro.yue.module.mine.about

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.module.main.MainActivity
import com.github.carecluse.superutil.SizeUtils
import com.gyf.barlibrary.ImmersionBar

import kotlinx.android.synthetic.main.activity_guide.*

import java.util.ArrayList

class GuideActivity : BaseActivity() {

    /**
     * Built once in initWelcomes; the adapter adds and removes these same instances instead of
     * inflating a view per page.
     */
    private val views = ArrayList<View>()

    /**
     * The page count comes from this array: three entries give three pages and three dots.
     */
    private val backgroundIds = intArrayOf(
        R.drawable.guide_1,
        R.drawable.guide_2,
        R.drawable.guide_3
    )

    private val tagImgList = ArrayList<ImageView>()
    /**
     * Index of the dot now selected; it starts at 0 to match the dot selected at the end of
     * initView.
     */
    private var select: Int = 0

    override fun init(savedInstanceState: Bundle?) {
        setDefaultStatusBar(false)
        ImmersionBar.with(this).transparentStatusBar().init()
        super.init(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setContentView(R.layout.activity_guide)
        initWelcomes()

        // All dots share one LayoutParams: 8dp square with 5dp on each side, so neighbouring dots
        // sit 10dp apart.
        val layoutParams = LinearLayout.LayoutParams(SizeUtils.dp2px(8f), SizeUtils.dp2px(8f))
        layoutParams.setMargins(SizeUtils.dp2px(5f), 0, SizeUtils.dp2px(5f), 0)
        for (i in backgroundIds.indices) {
            val iv = ImageView(this)
            iv.layoutParams = layoutParams
            iv.setImageResource(R.drawable.sltd_yindao_tag)
            tagImgList.add(iv)
            tag_lay.addView(iv)
        }
        // Marks page 0 as current at start; this throws if backgroundIds is empty.
        tagImgList[0].isSelected = true
    }

    override fun initAction() {
        viewpager.adapter = MyPagerAdapter()
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Clears the old dot through select before storing the new index, e.g. a swipe from 0
            // to 1 deselects dot 0 and then selects dot 1.
            override fun onPageSelected(position: Int) {
                if (tagImgList.size != 0) {
                    tagImgList[select].isSelected = false
                    select = position
                    tagImgList[select].isSelected = true
                }
            }

        })
    }

    private fun initWelcomes() {
        val layoutInflater = LayoutInflater.from(this)

        for (backgroundId in backgroundIds) {
            // The null parent means the item root's layout attributes are not applied at
            // inflation.
            val view = layoutInflater.inflate(R.layout.item_firststart, null)
            view.setBackgroundResource(backgroundId)

            views.add(view)
        }

        // Only the last page reacts to taps; views.size - 1 is 2 for three backgrounds.
        views[views.size - 1].setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Each page's key object is its view itself, so isViewFromObject is an identity check.
     */
    inner class MyPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: View, position: Int): Any {
            (container as ViewPager).addView(views[position])
            return views[position]
        }

        /**
         * Removes by position, which finds the same instance that instantiateItem added.
         */
        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(views[position])
        }
    }
}
