/*
 * Holds the HTTP client settings that RetrofitFactory reads once to build the shared Retrofit
 * instance. Values are set on the nested Builder through chainable setters, and Builder.builder()
 * copies them into an immutable-looking config. Timeouts are plain numbers that RetrofitFactory
 * applies as seconds, so the defaults mean 5 s to connect and 10 s each to read and write.
 */
package com.zennoza.push_common.net

import okhttp3.Interceptor

class RetrofitConfig private constructor(builder: Builder) {

    companion object {
        const val DEFAULT_CONNECT_TIME_OUT_TIME = 5L
        const val DEFAULT_READ_TIME_OUT_TIME = 10L
        const val DEFAULT_WRITE_TIME_OUT_TIME = 10L
    }

    val connectTimeout: Long = builder.connectTimeout
    val readTimeout: Long = builder.readTimeout
    val writeTimeout: Long = builder.writeTimeout
    val isRetryOnConnectionFailure: Boolean = builder.retryOnConnectionFailure
    /**
     * Points at the Builder's own list object, so interceptors keep the order in which
     * addInterceptor was called.
     */
    var interceptors: List<Interceptor> = builder.interceptors
    var baseUrl: String = builder.baseUrl

    class Builder {
        var connectTimeout: Long = DEFAULT_CONNECT_TIME_OUT_TIME
        var readTimeout: Long = DEFAULT_READ_TIME_OUT_TIME
        var writeTimeout: Long = DEFAULT_WRITE_TIME_OUT_TIME
        var retryOnConnectionFailure = true
        val interceptors: MutableList<Interceptor> = ArrayList()

        /**
         * Must be replaced through setBaseUrl before the config reaches Retrofit, which takes this
         * value as its base URL.
         */
        var baseUrl = ""

        /**
         * Creates the config from the Builder's current values; later setter calls on the Builder
         * do not change the timeouts or flags already read.
         */
        fun builder(): RetrofitConfig = RetrofitConfig(this)

        fun setConnectTimeout(connectTimeout: Long): Builder {
            this.connectTimeout = connectTimeout
            return this
        }

        fun setReadTimeout(readTimeout: Long): Builder {
            this.readTimeout = readTimeout
            return this
        }

        fun setWriteTimeout(writeTimeout: Long): Builder {
            this.writeTimeout = writeTimeout
            return this
        }

        fun setRetryOnConnectionFailure(retryOnConnectionFailure: Boolean): Builder {
            this.retryOnConnectionFailure = retryOnConnectionFailure
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            interceptors.add(interceptor)
            return this
        }

        fun setBaseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }


    }

}
