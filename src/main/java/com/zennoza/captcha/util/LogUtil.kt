/*
 * Writes all the arguments, one per line, as a single info-level log entry, but only while
 * debugging is on.
 */
package com.zennoza.captcha.util

import android.util.Log

object LogUtil {

    private val isDebug: Boolean = true
    private val TAG = "LogUtil"

    @JvmStatic
    fun i(vararg args: Any?) {
        try {
            if (isDebug) {
                val sb = StringBuffer()
                for (arg in args) {
                    // A null argument is written as the text null.
                    sb.append("$arg\n")
                }
                Log.i(TAG, sb.toString())
            }
        } catch (e: Exception) {
            print(e)
        }

    }

}
