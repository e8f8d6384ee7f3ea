/*
 * Concrete response envelope whose defaults are an empty code, null message and data, and false
 * success.
 */
package com.zennoza.captcha.data.remote

class BaseBean<T> : ExBaseEntity<T> {
    override val repCode: String = ""
    override val repMsg: String? = null
    override val repData: T? = null
    override val success: Boolean = false
    /**
     * Depends only on the success flag; repCode is not consulted.
     */
    override fun isSuccessful(): Boolean {
        return success
    }
}
