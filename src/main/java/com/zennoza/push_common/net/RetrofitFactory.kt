/*
 * Builds one process-wide Retrofit instance from a RetrofitConfig. init must run before anything
 * reads retrofit, and only the first call has any effect. The OkHttp client receives the config's
 * timeouts in seconds, its retry flag and its interceptors, and Gson handles body conversion.
 */
package com.zennoza.push_common.net

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    /**
     * Reading this before init has run throws UninitializedPropertyAccessException.
     */
    lateinit var retrofit: Retrofit

    @Volatile
    private var hasInit = false

    /**
     * Later calls with a different config are ignored, so the first caller fixes the base URL and
     * interceptors for the whole process.
     */
    fun init(config: RetrofitConfig) {
        if (!hasInit) {
            hasInit = true
            createRetrofit(config)
        }
    }


    private fun createRetrofit(config: RetrofitConfig) {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
        builder.readTimeout(config.readTimeout, TimeUnit.SECONDS)
        builder.writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(config.isRetryOnConnectionFailure)
        // Added as application interceptors, which OkHttp runs in the order they were added.
        config.interceptors.forEach {
            builder.addInterceptor(it)
        }

        retrofit = Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(builder.build())
            .build()
    }
}
