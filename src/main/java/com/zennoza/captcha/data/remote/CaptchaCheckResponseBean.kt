/*
 * Verification reply that carries only the response code string.
 */
package com.zennoza.captcha.data.remote

data class CaptchaCheckResponseBean(
    val repCode: String
)
