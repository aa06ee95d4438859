/*
 * Tab fragment that hosts HomeFgt in a single-frame container, adding it the first time its view
 * is lazily set up.
 */
package com.bratatro.yue.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseMainFragment
import com.bratatro.yue.module.home.HomeFgt

class FirstFgt : BaseMainFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = FirstFgt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_single_frame, container, false)
    }

    /**
     * Checking for an existing HomeFgt stops a second copy from being stacked when the fragment is
     * restored with its children already present.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(HomeFgt::class.java) == null) {
            loadRootFragment(R.id.fl_container, HomeFgt.newInstance())
        }
    }

    /**
     * Nothing to set up here; the content comes entirely from the child fragment.
     */
    override fun initView(view: View) {

    }
}
