package com.zennoza.captcha.data.remote

/**
 * @desc 接口数据检测
 */
interface ExBaseEntity<T> {
    /**
     * repCode is never null, while repMsg and repData may be absent.
     */
    val repCode: String
    val repMsg: String?

    val repData: T?

    val success: Boolean

    /**
     * 数据是否请求正常
     * @return true 请求验证正常
     */
    fun isSuccessful(): Boolean
}
