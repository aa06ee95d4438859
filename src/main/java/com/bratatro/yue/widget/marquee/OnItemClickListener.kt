/*
 * Callback that receives the clicked view and the item's position in the adapter.
 */
package com.bratatro.yue.widget.marquee

import android.view.View

/**
 * Click on an item (or on one of the given child views) of a [MarqueeLayoutAdapter].
 */
interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
