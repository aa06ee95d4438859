/*
 * Returns device time plus an offset cached on disk under system_time_difference, with no shift
 * when absent.
 */
package com.bratatro.yue.utilitie.utils

import com.github.carecluse.superutil.CacheDiskUtils

object SystemTimeUtil {
    fun currentTimeMillis(): Long {
        val systemTimeMillis = System.currentTimeMillis()
        val shift = CacheDiskUtils.getInstance().getLong("system_time_difference", 0L)
        return systemTimeMillis + shift
    }
}
