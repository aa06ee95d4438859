/*
 * A ViewFlipper that turns each string into a single-line TextView, built from the platform's
 * simple list item layout, and fades from one to the next every three seconds. setList rebuilds
 * the children and stops flipping, so startScroll must be called again after it.
 */
package com.bratatro.yue.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewFlipper
import com.bratatro.yue.widget.marquee.MarqueeLayoutAdapter

/**
 * One line at a time from a list of texts, rolling up to the next every few seconds.
 */
class MarqueeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {

    /**
     * Starts with no data; setList supplies the list before any view is built.
     */
    private val adapter = object : MarqueeLayoutAdapter<String>(null) {
        override val itemLayoutId: Int = android.R.layout.simple_list_item_1

        override fun initView(view: View, position: Int, item: String) {
            (view as TextView).apply {
                text = item
                // The list item's minimum height and padding are cleared, so a row is only as tall
                // as one line of 12 sp text.
                minHeight = 0
                setPadding(0, 0, 0, 0)
                setSingleLine()
                gravity = Gravity.CENTER_VERTICAL
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
        }
    }

    init {
        flipInterval = 3000
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    fun setList(list: List<String>) {
        stopFlipping()
        removeAllViews()
        adapter.mDatas = list
        for (i in 0 until adapter.count) {
            addView(adapter.getView(i, null, this))
        }
    }

    /** Rolls through the list; one line or none stays still. */
    fun startScroll() {
        if (childCount > 1) startFlipping()
    }
}
