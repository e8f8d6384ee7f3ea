/*
 * Keeps one process-wide Context, set by init; getContext throws until init has been called.
 */
package com.zennoza.captcha

import android.content.Context

object CaptchaManager {
    private var contextInstance: Context? = null

    fun init(context: Context) {
        this.contextInstance = context
    }

    fun getContext() : Context {
        return contextInstance ?: throw Exception("CaptchaManager no initialize!!")
    }
}
