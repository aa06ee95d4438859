/*
 * Third tab's container, which inflates a single-frame layout and, once the lazy-init callback
 * runs, loads a ShoppingCartFragment as the root child of fl_container.
 */
package com.bratatro.yue.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseMainFragment
import com.bratatro.yue.module.cart.ShoppingCartFragment

class ThirdFgt : BaseMainFragment() {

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
        var fragment = findChildFragment(ShoppingCartFragment::class.java)
        // The null check keeps an already attached ShoppingCartFragment in place; a new instance
        // is created and loaded only when none exists, so this method puts one cart into
        // fl_container at a time.
        if (null == fragment) {
            loadRootFragment(R.id.fl_container, ShoppingCartFragment.newInstance())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ThirdFgt {
            return ThirdFgt()
        }
    }

}
