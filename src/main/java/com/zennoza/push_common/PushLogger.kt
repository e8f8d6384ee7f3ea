/*
 * Thin wrappers over android.util.Log that give every message one shared tag, so the library's
 * output can be filtered together.
 */
package com.zennoza.push_common

import android.util.Log

object PushLogger {
    private const val LOG_TAG = "FOCUS_PUSH"

    fun i(message : String){
        Log.i(LOG_TAG, message)
    }

    fun w(message : String){
        Log.w(LOG_TAG, message)
    }

    fun d(message : String){
        Log.d(LOG_TAG, message)
    }

    fun e(message : String){
        Log.e(LOG_TAG, message)
    }
}
