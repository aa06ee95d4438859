/*
 * Hosts a four-tab pager of order lists, where each page is an OrderListFragment that gets its
 * position as "index" in its arguments. The fragment's own "index" argument, set through
 * newInstance, picks the tab shown first. initView refills the page list, builds the adapter on
 * childFragmentManager, then links the pager to the tab strip.
 */
package com.bratatro.yue.module.order.orderlist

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

class OrderFgt : BaseFragment() {

    private lateinit var adapter: BaseViewPagerAdapter
    /**
     * Lazy because context exists only once the fragment is attached; the list lives as long as
     * the fragment, so it outlives a destroyed view.
     */
    private val pages by lazy { FragmentPagerItems(context) }
    /**
     * Array order sets both tab order and the index each page receives: 0 for all through 3 for
     * canceled.
     */
    private val titleIds =
        arrayOf(R.string.all, R.string.pending_pay, R.string.pending_use, R.string.canceled)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_tab_viewpager, container, false)
    }

    override fun initView(view: View) {
        setTitle("")
        // A view made again (back from the back stack) builds the four pages anew, not four more.
        pages.clear()
        titleIds.forEachIndexed { index, titleId ->
            pages.add(
                FragmentPagerItem.of(
                    getString(titleId),
                    OrderListFragment::class.java, Bundle().apply { putInt("index", index) })
            )
        }
        //tab 使用自定义的 item 布局
        view.findViewById<SmartTabLayout>(R.id.view_pager_tab).setCustomTabView(
            R.layout.item_order_tab,
            R.id.tab_text
        )
        adapter = BaseViewPagerAdapter(childFragmentManager, pages)
        view.findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not rebuild
        // a list.
        view.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 4
        // Done after the adapter and custom tab view are set, because the tab strip is built from
        // the pager's adapter at this call.
        view.findViewById<SmartTabLayout>(R.id.view_pager_tab).setViewPager(view.findViewById<ViewPager>(R.id.viewpager))
        // Missing arguments or key fall back to 0; newInstance(2) opens the pending_use tab.
        view.findViewById<ViewPager>(R.id.viewpager).currentItem = arguments?.getInt("index") ?: 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(index: Int = 0) =
            OrderFgt().apply {
                arguments = Bundle().apply {
                    putInt("index", index)
                }
            }
    }
}
