/*
 * Fourth tab's container: it inflates a single-frame layout and waits for the lazy-init callback
 * to place a MineFragment as the root child of fl_container.
 */
package com.bratatro.yue.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseMainFragment
import com.bratatro.yue.module.mine.MineFragment

class ForthFgt : BaseMainFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_single_frame, container, false)
    }

    override fun initView(view: View) {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        var fragment = findChildFragment(MineFragment::class.java)
        // Loading only when findChildFragment returns null keeps a MineFragment already held as a
        // child, so no second copy is stacked in fl_container.
        if (null == fragment) {
            loadRootFragment(R.id.fl_container, MineFragment.newInstance())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ForthFgt {
            return ForthFgt()
        }
    }

}
