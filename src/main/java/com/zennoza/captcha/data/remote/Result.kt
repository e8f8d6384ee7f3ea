/*
 * Each inline extension checks whether the receiver is one DataResult or CaptchaModel subtype.
 * Only on a match does it pass that subtype's fields to the lambda, and otherwise nothing runs.
 * Calls can therefore be chained on one value to branch like a when.
 */
package com.zennoza.captcha.data.remote

import com.zennoza.captcha.CheckResult

public inline fun <T> DataResult<out T>.doSuccess(success: (T) -> Unit) {
    if (this is DataResult.Success) {
        success(this.value)
    }
}

public inline fun <T> DataResult<out T>.doFailure(failure: (Throwable) -> Unit) {
    if (this is DataResult.Failure) {
        failure(this.throwable)
    }
}

public inline fun CaptchaModel.doSuccessRemote(successRemote: (key: String) -> Unit) {
    if (this is CaptchaModel.SuccessRemote) {
        successRemote(this.key)
    }
}

public inline fun CaptchaModel.doSuccessLocal(successLocal: (key: String, message: String) -> Unit) {
    if (this is CaptchaModel.SuccessLocal) {
        successLocal(this.key, this.message)
    }
}

/**
 * The receiver type picks between the two doFailure overloads.
 */
public inline fun CaptchaModel.doFailure(
    failure: (CheckResult, message: String) -> Unit
) {
    if (this is CaptchaModel.Failure) {
        failure(this.checkResult, this.message)
    }
}
