/*
 * Three outcomes for obtaining a key: from remote, from local with a message, or a failure
 * carrying a CheckResult.
 */
package com.zennoza.captcha.data.remote

import com.zennoza.captcha.CheckResult

sealed class CaptchaModel {
    data class SuccessRemote(
        val key: String
    ) : CaptchaModel()

    data class SuccessLocal(
        val key: String,
        val message: String
    ) : CaptchaModel()

    data class Failure(
        val checkResult: CheckResult,
        val message: String
    ) : CaptchaModel()
}
