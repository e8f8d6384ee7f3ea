/*
 * Verification request sending captcha type, client id, timestamp, version, token and encrypted
 * trail string.
 */
package com.zennoza.captcha.data.remote

data class CaptchaCheckRequestBean(
    val captchaType: String,
    val clientUid: String,
    val ts: Long,
    val token: String,
    val version: String,
    val encryptedCaptchaTrailInfo: String,
)
