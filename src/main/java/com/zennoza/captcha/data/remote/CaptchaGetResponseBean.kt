/*
 * Fetch reply that supplies a secret key and a token string.
 */
package com.zennoza.captcha.data.remote

data class CaptchaGetResponseBean(
    val secretKey: String,
    val token: String
)
