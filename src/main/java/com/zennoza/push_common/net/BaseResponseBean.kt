/*
 * Generic response envelope that reports success only when resultCode equals 200; every field
 * defaults to 0 or null.
 */
package com.zennoza.push_common.net

class BaseResponseBean<T> : IBaseBean<T> {

    override val resultCode: Int = 0

    override val message: String? = null

    override val data: T? = null

    override fun isSuccess(): Boolean {
        return resultCode == 200
    }
}
