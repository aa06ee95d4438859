/*
 * Second tab's container, holding a SuggestFgt inside a single-frame layout; the child is not
 * created with the view but on the lazy-init callback, loaded as the root of fl_container.
 */
package com.bratatro.yue.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseMainFragment
import com.bratatro.yue.module.suggest.SuggestFgt

class SecondFgt : BaseMainFragment() {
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
        var fragment = findChildFragment(SuggestFgt::class.java)

        // An existing SuggestFgt child is reused as is, and a new one is loaded only when none is
        // found, so this call adds no duplicate to the frame.
        if (null == fragment) {
            loadRootFragment(R.id.fl_container, SuggestFgt.newInstance())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SecondFgt {
            return SecondFgt()
        }
    }

}
