/*
 * Uploads a vendor push token to the push server and reports success back to the app on the main
 * thread. reportToken builds a ThirdPushRegisterBean from app and device data and posts it through
 * ThirdPushService in a background coroutine. When the response is successful, it calls the single
 * stored callback. Any exception thrown in that coroutine goes to a handler that calls delayRetry,
 * which waits three seconds and calls reportToken again.
 */
package com.zennoza.third_core.register

import android.content.Context
import com.zennoza.push_common.PushCommonConfig
import com.zennoza.push_common.PushCommonUtil
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.net.RetrofitFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ThirdPushManager {


    /**
     * Only one listener is held, and each setThirdPushCallBack replaces the previous one. While it
     * is null, a success is logged but not announced.
     */
    private var mThirdPushRegisterCallBack: ThirdPushRegisterCallBack? = null

    @JvmStatic
    fun reportToken(context: Context, deviceType: Int, thirdToken: String) {
        val exceptionCoroutineScope = CoroutineScope(Dispatchers.Default)
        // Catches anything thrown in the launched block, including failures from reportThirdToken,
        // and retries with the same arguments. There is no attempt count, so retries go on for as
        // long as attempts keep throwing.
        val handler = CoroutineExceptionHandler { _, throwable ->
            PushLogger.e(throwable.toString())
            // 延迟重试
            delayRetry(context, deviceType, thirdToken)
        }
        exceptionCoroutineScope.launch(handler) {
            val appId = PushCommonUtil.getAppId(context)
            // An empty appId ends the attempt for good, because returning is not an exception and
            // so no retry is scheduled.
            if (appId.isEmpty()) {
                PushLogger.e("FMF: reportToken appId is empty")
                return@launch
            }
            val deviceId = PushCommonUtil.getDeviceId(context)
            val packageName = PushCommonUtil.getPackageName(context)
            // The id from PushCommonUtil.getDeviceId goes in deviceToken and the vendor token goes
            // in manufacturerToken. The callback later receives that device id, not thirdToken.
            val thirdPushRegisterBean = ThirdPushRegisterBean(
                appId = appId,
                terminalType = PushCommonConfig.TERMINAL_TYPE,
                packageName = packageName,
                version = PushCommonConfig.VERSION,
                deviceToken = deviceId,
                // token绑定的厂商类型: 0:华为 1:小米 2:OPPO 3:VIVO 4:魅族 5:荣耀 6:FCM
                deviceType = deviceType.toString(),
                manufacturerToken = thirdToken
            )


            val pushService = RetrofitFactory.retrofit.create(ThirdPushService::class.java)

            val result = pushService.reportThirdToken(thirdPushRegisterBean)

            PushLogger.i("FMF: reportToken  ${result.message}")
            // A response that arrives but is not a success ends here, with no callback and no
            // retry.
            if (result.isSuccess()) {
                withContext(Dispatchers.Main) {
                    mThirdPushRegisterCallBack?.onRegisterSuccess(deviceType, deviceId)
                }
            }

        }
    }

    private fun delayRetry(context: Context, deviceType: Int, thirdToken: String) {
        val scope = CoroutineScope(Dispatchers.Default)

        scope.launch {
            PushLogger.i("FMF: ThirdPushManager reportToken delayRetry 3s")
            delay(3 * 1000)
            reportToken(context, deviceType, thirdToken)
        }
    }

    interface ThirdPushRegisterCallBack {
        fun onRegisterSuccess(deviceType: Int, deviceId: String)
    }

    fun setThirdPushCallBack(thirdPushRegisterCallBack: ThirdPushRegisterCallBack) {
        this.mThirdPushRegisterCallBack = thirdPushRegisterCallBack
    }
}
