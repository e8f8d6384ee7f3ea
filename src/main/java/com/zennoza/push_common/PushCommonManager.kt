/*
 * Process-wide singleton that sets up the push library's shared services. initManager must run
 * once with the Application before anything else. It stores the context, configures
 * RetrofitFactory with the base URL, timeouts of 10 and the two interceptors, registers the
 * lifecycle callback and creates the default notification channel. isForeground and
 * getCurrentActivity only delegate to that callback, so they report nothing useful until
 * initManager has registered it.
 */
package com.zennoza.push_common

import android.app.Activity
import android.app.Application
import android.content.Context

import com.zennoza.push_common.net.RetrofitConfig
import com.zennoza.push_common.net.RetrofitFactory
import com.zennoza.push_common.net.RetrofitLogInterceptor
import com.zennoza.push_common.net.UserAuthenticationIntercept
import com.zennoza.push_common.notification.NotificationManager

class PushCommonManager private constructor() {
    /**
     * Null until initManager runs.
     */
    var context: Application? = null
    private val mPushActivityLifecycleCallback = PushActivityLifecycleCallback()
    companion object {
        // Created on first read by the getter below; instance() reads it under @Synchronized, so
        // the non-null assertion always holds.
        private var instance: PushCommonManager? = null
            get() {
                if (field == null) {
                    field = PushCommonManager()
                }
                return field
            }
        @JvmStatic
        @Synchronized
        fun instance(): PushCommonManager {
            return instance!!
        }
    }
    fun initManager(context: Application) {
        this.context = context
        initHttpClient()
        context.registerActivityLifecycleCallbacks(mPushActivityLifecycleCallback)
        //创建通知通道
        createDefaultChannel(context)
    }

    //初始化RetrofitFactory
    private fun initHttpClient() {
        RetrofitFactory.init(
            RetrofitConfig.Builder()
            .setBaseUrl(PushCommonConfig.BASE_HTTP_URL)
            .setConnectTimeout(10)
            .setReadTimeout(10)
            .setWriteTimeout(10)
            .addInterceptor(RetrofitLogInterceptor())
            .addInterceptor(UserAuthenticationIntercept())
            .builder())
    }

    private fun createDefaultChannel(context: Context) {
        NotificationManager.createDefaultNotificationChannel(context)
    }

    fun isForeground(): Boolean {
        return mPushActivityLifecycleCallback.isForeground()
    }

    fun getCurrentActivity(): Activity? {
        return mPushActivityLifecycleCallback.getCurrentActivity()
    }

}
