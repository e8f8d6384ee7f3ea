/*
 * A single worker runs tasks in submission order; at most 10 may wait in the queue, and further
 * submissions are rejected by the default policy.
 */
package com.zennoza.third_core.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadUtil {
    private  val POOL = ThreadPoolExecutor(1, 1, 0,
        TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(10))
    val executor: ExecutorService
        get() = POOL
}
