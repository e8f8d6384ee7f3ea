/*
 * Builds a Retrofit implementation of servicesClass. It first creates an OkHttp client with the
 * given connect, read and write timeouts in seconds and the retry flag, then adds each
 * interceptor. It then wires in a Gson converter that writes null fields as JSON null instead of
 * omitting them, plus an RxJava2 call adapter. Every call creates a new client and a new Retrofit
 * instance.
 */
package com.zennoza.captcha.data.net

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    /**
     * When no interceptors are passed, the list holds a single RetrofitLogInterceptor; Retrofit
     * rejects a baseUrl that does not end with a slash.
     */
    fun <T> createService(servicesClass: Class<T>,
                          baseUrl: String,
                          connectTimeout: Long = RetrofitConfig.DEFAULT_CONNECT_TIME_OUT_TIME,
                          readTimeout: Long = RetrofitConfig.DEFAULT_READ_TIME_OUT_TIME,
                          writeTimeout: Long = RetrofitConfig.DEFAULT_WRITE_TIME_OUT_TIME,
                          retryOnConnectionFailure: Boolean = false,
                          interceptors: List<RetrofitLogInterceptor> = arrayListOf(RetrofitLogInterceptor())
    ): T {
        //创建Okhttp Builder
        val okHttpClientBuilder  = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .retryOnConnectionFailure(retryOnConnectionFailure) // 添加错误自动重试机制
        // 添加一个拦截器列表
        for (item in interceptors) {
            // OkHttp runs application interceptors in the order they were added, so list order is
            // request order.
            okHttpClientBuilder.addInterceptor(item)
        }
        // 创建 retrofit 对象数据访问
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder()
                    .serializeNulls()
                    .create()
            ))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClientBuilder.build())
            .build().create(servicesClass)
    }
}
