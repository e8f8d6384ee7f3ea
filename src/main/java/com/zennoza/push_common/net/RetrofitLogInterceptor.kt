package com.zennoza.push_common.net

import com.zennoza.push_common.PushLogger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each push-server request and its answer through PushLogger and passes the call on
 * unchanged.
 */
class RetrofitLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        PushLogger.i("--> ${request.method()} ${request.url()}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        PushLogger.i("<-- ${response.code()} ${request.url()} (${(System.nanoTime() - start) / 1_000_000}ms)")
        return response
    }
}
