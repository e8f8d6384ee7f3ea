/*
 * Holds the timeout, retry, interceptor and base-URL settings for a Retrofit client. The settings
 * are filled in through the nested Builder. Its setters return the builder so calls can be
 * chained, and builder() copies the current values into a new config. Timeouts are in seconds. The
 * config takes the Builder's interceptors property, which is the builder's own list rather than a
 * copy, so a later addInterceptor on that builder also changes configs already built from it.
 */
package com.zennoza.captcha.data.net

import okhttp3.Interceptor

/**
 * Retrofit2.0 配置类
 */
class RetrofitConfig private constructor(builder: Builder) {
    /**
     * These defaults, in seconds, seed the Builder fields and also serve as default arguments of
     * RetrofitFactory.createService.
     */
    companion object {
        /**
         * 默认连接超时时长(秒)
         */
        const val DEFAULT_CONNECT_TIME_OUT_TIME = 5L
        /**
         * 默认读取超时时长(秒)
         */
        const val DEFAULT_READ_TIME_OUT_TIME = 10L
        /**
         * 默认写入超时时长(秒)
         */
        const val DEFAULT_WRITE_TIME_OUT_TIME = 10L
    }
    /**
     * 是否自动重连, 默认false
     */
    val isRetryOnConnectionFailure: Boolean = builder.retryOnConnectionFailure
    /**
     * 连接超时时长(秒)
     */
    val connectTimeout: Long = builder.connectTimeout
    /**
     * 读取超时时长(秒)
     */
    val readTimeout: Long = builder.readTimeout
    /**
     * 写入超时时长(秒)
     */
    val writeTimeout: Long = builder.writeTimeout
    /**
     * 拦截器集合
     */
    var interceptors: List<Interceptor> = builder.interceptors
    /**
     * 路由基地址URL
     */
    var baseUrl: String = builder.baseUrl
    /**
     * Retrofit2.0 配置类构造类
     */
    class Builder {
        /**
         * 是否自动重连, 默认false
         */
        var retryOnConnectionFailure: Boolean = false
        /**
         * 连接超时时长(秒)
         */
        var connectTimeout: Long = DEFAULT_CONNECT_TIME_OUT_TIME
        /**
         * 读取超时时长(秒)
         */
        var readTimeout: Long = DEFAULT_READ_TIME_OUT_TIME
        /**
         * 写入超时时长(秒)
         */
        var writeTimeout: Long = DEFAULT_WRITE_TIME_OUT_TIME
        /**
         * 拦截器集合
         */
        private val interceptorList: MutableList<Interceptor> = ArrayList()
        /**
         * Exposes the mutable list under a read-only type; the same list object ends up inside
         * every RetrofitConfig this builder builds.
         */
        val interceptors: List<Interceptor>
            get() = interceptorList
        /**
         * 请求基地址
         */
        var baseUrl: String = ""

        /**
         * 设置基地址
         *
         * @param baseUrl 路由地址URL
         */
        fun setBaseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        /**
         * 添加一个拦截器, 会清除已添加的拦截器
         *
         * @param interceptor 拦截器对象
         */
        fun addInterceptor(interceptor: Interceptor): Builder {
            // Clearing first means the builder never holds more than one interceptor: adding A
            // then B leaves only B.
            interceptorList.clear()
            interceptorList.add(interceptor)
            return this
        }

        /**
         * 设置写入超时时长
         *
         * @param writeTimeout 写入超时总时长秒
         */
        fun setWriteTimeout(writeTimeout: Long) = apply { this.writeTimeout = writeTimeout }

        /**
         * 设置连接超时时长
         *
         * @param connectTimeout 网络连接超时总时长秒
         */
        fun setConnectTimeout(connectTimeout: Long) = apply { this.connectTimeout = connectTimeout }

        /**
         * 设置读取超时时长
         *
         * @param readTimeout 读取超时总时长秒
         */
        fun setReadTimeout(readTimeout: Long) = apply { this.readTimeout = readTimeout }

        /**
         * 设置是否自动重连
         *
         * @param retryOnConnectionFailure true 自动重连 false 否
         */
        fun setRetryOnConnectionFailure(retryOnConnectionFailure: Boolean) = apply {
            // The value is passed to OkHttp, which on false does not silently retry a request
            // after a connection failure.
            this.retryOnConnectionFailure = retryOnConnectionFailure
        }

        /**
         * 构建 RetrofitConfig
         */
        fun builder(): RetrofitConfig = RetrofitConfig(this)
    }

}
