/*
 * Enumerates outcome codes, one success value and eight failure kinds, each described by its own
 * comment.
 */
package com.zennoza.captcha

enum class CheckResult {
    /**
     * 校验成功
     */
    SUCCESS,
    /**
     * 服务错误
     */
    SERVICE_ERROR,
    /**
     * 校验应该必传参数为空时
     */
    PARAM_NULL_ERROR,
    /**
     * 缺少校验id
     */
    LOSE_CODE_ERROR,
    /**
     * 验证码校验错误
     */
    CAPTCHA_ERROR,
    /**
     * 验证码已经过期/不存在
     */
    CAPTCHA_CODE_ERROR,
    /**
     * 失败次数过多
     */
    FAILING_MANY_TIME,
    /**
     * 验证码Id为NULL
     */
    CAPTCHA_ID_NULL,
    /**
     * 未知错误
     */
    UNKNOWN_ERROR,
}
