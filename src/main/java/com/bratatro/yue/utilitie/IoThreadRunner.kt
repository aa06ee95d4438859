/*
 * Queues tasks onto one shared background thread, running them one at a time in submission order.
 */
package com.bratatro.yue.utilitie

import java.util.concurrent.Executors

private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

/**
 * 耗时操作工具：在单线程 IO 线程池中执行
 */
fun runOnIoThread(f: () -> Unit) {
    IO_EXECUTOR.execute(f)
}
