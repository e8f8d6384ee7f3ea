/*
 * Wraps android.util.Log so that every level writes only when logging is enabled in the common
 * config. A null message is replaced by a fixed placeholder text, while a null tag or throwable is
 * passed on unchanged.
 */
package com.prirator.frame.common.util

import android.util.Log

import com.prirator.frame.common.FMFCommonConfigHelper

object FMFLogUtil {

    /**
     * Read once when the object is first used, so later changes to the config do not turn logging
     * on or off for these calls.
     */
    private val isOpen = FMFCommonConfigHelper.isEnableLog()

    private const val defaultMsg = "log content is empty"

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (isOpen) Log.e(tag, msg ?: defaultMsg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) {
        if (isOpen) {
            Log.e(tag, msg ?: defaultMsg, tr)
        }
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (isOpen) Log.d(tag, msg ?: defaultMsg)
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (isOpen) Log.i(tag, msg ?: defaultMsg)
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        if (isOpen) Log.w(tag, msg ?: defaultMsg)
    }

    @JvmStatic
    fun w(tag: String?, msg: String?, tr: Throwable?) {
        if (isOpen) {
            Log.w(tag, msg ?: defaultMsg, tr)
        }
    }

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        if (isOpen) Log.v(tag, msg ?: defaultMsg)
    }
}
