/*
 * Posts TabSelectedEvent(0) on the default EventBus; CollectionStoreFgt uses it when popping back
 * to MainFragment.
 */
package com.bratatro.yue.module.mine.collection

import com.bratatro.yue.eventbus.TabSelectedEvent
import org.greenrobot.eventbus.EventBus

internal object TabSelectRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(TabSelectedEvent(0))
    }
}
