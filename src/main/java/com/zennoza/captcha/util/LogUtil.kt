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
                val length = args.size
                var i = 0
                while (i < length) {
                    sb.append("${args[i]}\n")
                    i++
                }
                Log.i(TAG, sb.toString())
            }
        } catch (e: Exception) {
            print(e)
        }

    }

}
