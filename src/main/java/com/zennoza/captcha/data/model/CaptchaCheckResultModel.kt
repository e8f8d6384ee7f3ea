package com.zennoza.captcha.data.model

import com.zennoza.captcha.CheckResult

/**
 * 验证结果
 */
data class CaptchaCheckResultModel(
    val checkResult: CheckResult,
    val message: String
)
