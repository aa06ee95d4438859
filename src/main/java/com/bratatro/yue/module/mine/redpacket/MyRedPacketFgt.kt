/*
 * Shows the red-packet screen as tabs in a ViewPager, one MyRedpacketListFgt per titleIds entry.
 * newInstance stores the starting tab under "select". initView builds the pager items, each with
 * its position as "index". It then wires the adapter and SmartTabLayout and finally jumps to the
 * stored tab.
 */
package com.bratatro.yue.module.mine.redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.base.BaseViewPagerAdapter
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class MyRedPacketFgt :
    BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(select: Int = 0): MyRedPacketFgt {
            return MyRedPacketFgt().apply {
                arguments = Bundle().apply {
                    putInt("select", select)
                }
            }
        }
    }

    /**
     * Array order fixes each tab's position. That position is the "index" argument of
     * MyRedpacketListFgt and the value newInstance takes as select.
     */
    private val titleIds = arrayOf(
        R.string.unused,
        R.string.already_used
    )
    /**
     * Lazy, so context is read on first use in initView rather than at construction, when no
     * context is attached yet.
     */
    private val pages by lazy { FragmentPagerItems(context) }
    /**
     * Set only in initView, so reading it earlier throws.
     */
    private lateinit var adapter: BaseViewPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.layout_tab_viewpager, container,
            false
        )
    }

    override fun initView(view: View) {
        setTitle("我的红包")
        val size = titleIds.size
        // Each page gets a fresh Bundle, so every list fragment receives its own index, 0 or 1.
        for (i in 0 until size) {
            val pageTitle = getString(titleIds[i])
            val args = Bundle()
            args.putInt("index", i)
            pages.add(
                FragmentPagerItem.of(
                    pageTitle,
                    MyRedpacketListFgt::class.java, args
                )
            )
        }
        view.findViewById<SmartTabLayout>(R.id.view_pager_tab)
            .setCustomTabView(R.layout.item_order_tab, R.id.tab_text)
        adapter = BaseViewPagerAdapter(childFragmentManager, pages)
        view.findViewById<ViewPager>(R.id.viewpager).adapter = adapter

        // With two pages, a limit of 2 keeps both list fragments alive while switching tabs.
        view.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 2
        // setViewPager builds the tabs from the pager's adapter, so it must come after the adapter
        // is assigned.
        view.findViewById<SmartTabLayout>(R.id.view_pager_tab)
            .setViewPager(view.findViewById<ViewPager>(R.id.viewpager))


        // Missing arguments fall back to 0, the unused tab. ViewPager clamps out-of-range values
        // to the last page.
        view.findViewById<ViewPager>(R.id.viewpager).currentItem = arguments?.getInt("select", 0)?: 0
    }
}
