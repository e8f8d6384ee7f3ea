package com.prirator.dobadirect

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Waits for condition, letting the main thread run meanwhile (its looper runs only when a test
 * lets it).
 */
fun await(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
