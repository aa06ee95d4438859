package com.bratatro.yue.utilitie.utils

import com.github.carecluse.superutil.e

object SystemTimeUtil {
    fun currentTimeMillis(): Long {
        val systemTimeMillis = System.currentTimeMillis()
        // Device time is shifted by the value stored under system_time_difference.
        val shift = e.a().a("system_time_difference", 0L) as Long
        return systemTimeMillis + shift
    }
}
