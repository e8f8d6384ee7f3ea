/*
 * Contract for a response carrying a result code, message, optional payload and success test.
 */
package com.zennoza.push_common.net

interface IBaseBean<T> {

    val resultCode: Int

    val message: String?

    val data: T?

    fun isSuccess(): Boolean
}
