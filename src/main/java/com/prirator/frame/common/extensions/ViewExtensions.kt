/*
 * Gives any View click handling that ignores repeat clicks within a delay window. Each
 * registration stores the delay as a view tag, then installs a listener that calls clickEnable()
 * before running the action. clickEnable() keeps the time of the last accepted click in a second
 * tag.
 */
package com.prirator.frame.common.extensions

import android.view.View

const val TAG_KEY_DELAY_TIME = 111222333

const val TAG_KEY_LAST_TIME = 111222334

private fun <T : View> T.getUnShakeTime(): Long =
    if (getTag(TAG_KEY_DELAY_TIME) != null) getTag(TAG_KEY_DELAY_TIME) as Long else 0L

private fun <T : View> T.setUnShakeTime(value: Long) = setTag(TAG_KEY_DELAY_TIME, value)

private fun <T : View> T.getLastClickTime(): Long =
    if (getTag(TAG_KEY_LAST_TIME) != null) getTag(TAG_KEY_LAST_TIME) as Long else 0L

private fun <T : View> T.setLastClickTime(value: Long) = setTag(TAG_KEY_LAST_TIME, value)

private fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    // With an 800 ms delay and a last accepted click at 1000, a click at 1500 fails (1500 > 1800
    // is false) and a click at 1801 passes. Rejected clicks do not move the last time. A view with
    // no tags reads 0 for both values, so its first click passes.
    if (currentClickTime > getLastClickTime() + getUnShakeTime()) {
        setLastClickTime(currentClickTime)
        return true
    }
    return false
}

fun <T : View> T.setOnClickListener(unShakeDelay: Long = 800L, clickAction: (T) -> Unit) {
    setUnShakeTime(unShakeDelay)
    // Kotlin prefers member functions over extensions, so this call reaches View's own
    // setOnClickListener rather than recursing into this extension.
    setOnClickListener {
        if (clickEnable()) {
            clickAction(it as T)
        }
    }
}

fun <T : View> T.unShakeClick(unShakeDelay: Long = 800L, clickAction: (T) -> Unit) {
    setUnShakeTime(unShakeDelay)
    setOnClickListener {
        if (clickEnable()) {
            clickAction(it as T)
        }
    }
}

fun <T : View> T.setOnClickListener(clickAction: View.OnClickListener, unShakeDelay: Long = 800L) {
    setUnShakeTime(unShakeDelay)
    setOnClickListener {
        if (clickEnable()) {
            clickAction.onClick(it)
        }
    }
}

fun <T : View> T.unShakeClick(clickAction: View.OnClickListener, unShakeDelay: Long = 800L) {
    setUnShakeTime(unShakeDelay)
    setOnClickListener {
        if (clickEnable()) {
            clickAction.onClick(it)
        }
    }
}
