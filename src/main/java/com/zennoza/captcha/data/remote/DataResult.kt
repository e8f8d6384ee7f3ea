/*
 * Holds the outcome of a network call, either a value or the thrown error.
 */
package com.zennoza.captcha.data.remote

/**
 * 网络的产生的结果对象
 */
sealed class DataResult<out T> {
    data class Success<out T>(val value: T) : DataResult<T>()
    data class Failure(val throwable: Throwable) : DataResult<Nothing>()
}
