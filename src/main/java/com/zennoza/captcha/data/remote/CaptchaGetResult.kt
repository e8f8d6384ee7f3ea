/*
 * Result of fetching a captcha: either a typed value, or a CheckResult with a message.
 */
package com.zennoza.captcha.data.remote

import com.zennoza.captcha.CheckResult

sealed class CaptchaGetResult<out T> {
    data class Success<out T>(val value: T) : CaptchaGetResult<T>()

    /**
     * Typed as CaptchaGetResult<Nothing>, so through the out variance one Failure fits any T.
     */
    data class Failure(
        val checkResult: CheckResult,
        val message: String
    ) : CaptchaGetResult<Nothing>()
}
