/*
 * Adds identifying headers to every outgoing request: app id, package name and library version,
 * each taken from the shared context.
 */
package com.zennoza.push_common.net

import android.content.Context
import com.zennoza.push_common.PushCommonConfig
import com.zennoza.push_common.PushCommonManager
import com.zennoza.push_common.PushCommonUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class UserAuthenticationIntercept : Interceptor {

    /**
     * Captured once when the interceptor is created; if PushCommonManager has no context yet,
     * requests go out without these headers.
     */
    var context: Context? = PushCommonManager.instance().context

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        context?.also {
            builder.addHeader("appId", PushCommonUtil.getAppId(it))
            builder.addHeader("packageName", PushCommonUtil.getPackageName(it))
            builder.addHeader("version", PushCommonConfig.VERSION)
        }
        return chain.proceed(builder.build())
    }
}
