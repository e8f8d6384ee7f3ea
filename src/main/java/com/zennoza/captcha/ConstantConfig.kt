package com.zennoza.captcha

/**
 * 应用配置常量
 */
object ConstantConfig {
    /**
     * 离线数据存储键值
     */
    const val LOCAL_KEY = "FCAPTCHA_OFFLINE"

    /**
     * 验证码类型 (默认 mobileBlockMove)
     */
    const val CAPTCHA_TYPE = "mobileBlockMove"

    /**
     * SDK 版本号
     */
    const val VERSION = "2.1.0"
}
