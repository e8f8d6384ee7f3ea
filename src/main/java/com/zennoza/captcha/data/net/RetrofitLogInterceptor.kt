package com.zennoza.captcha.data.net

import com.zennoza.captcha.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each captcha request and its answer through LogUtil and passes the call on unchanged.
 */
class RetrofitLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtil.i("--> ${request.method()} ${request.url()}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        LogUtil.i("<-- ${response.code()} ${request.url()} (${(System.nanoTime() - start) / 1_000_000}ms)")
        return response
    }
}
