/*
 * Fetch request: the check request's fields minus the token and trail.
 */
package com.zennoza.captcha.data.remote

data class CaptchaGetRequestBean(
    val captchaType: String,
    val clientUid: String,
    val ts: Long,
    val version: String,
)
