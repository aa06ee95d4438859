/*
 * Adapts a FragmentPagerItems list to a FragmentPagerAdapter, building each page's fragment and
 * title from its item. Fragments returned by instantiateItem are tracked per position through weak
 * references, added on instantiate and dropped on destroyItem. This lets getPage return the live
 * fragment without keeping it in memory. getPage yields null if the page was never created, was
 * destroyed, or was garbage collected.
 */
package com.bratatro.yue.base

import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import java.lang.ref.WeakReference

class BaseViewPagerAdapter(fm: FragmentManager, private val pages: FragmentPagerItems) : FragmentPagerAdapter(fm) {

    private val holder = SparseArrayCompat<WeakReference<Fragment>>(pages.size)
    private var id: Int = 0

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        val item = getPagerItem(position)
        return item.instantiate(pages.context, position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        id = container.id
        // The base adapter reuses a fragment the manager already holds, calling getItem only when
        // none exists.
        val fragment = super.instantiateItem(container, position)
        if (fragment is Fragment) {
            holder.put(position, WeakReference(fragment))
        }
        return fragment
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        holder.remove(position)
        super.destroyItem(container, position, obj)
    }


    override fun getPageTitle(position: Int): CharSequence? {
        val pagerItem = getPagerItem(position)
        return pagerItem.title
    }

    override fun getPageWidth(position: Int): Float {
        return super.getPageWidth(position)
    }

    fun getPage(position: Int): Fragment? {
        return holder.get(position)?.get()
    }

    protected fun getPagerItem(position: Int): FragmentPagerItem {
        // Throws ClassCastException if the element at this position is not a FragmentPagerItem.
        return pages[position] as FragmentPagerItem
    }
}
