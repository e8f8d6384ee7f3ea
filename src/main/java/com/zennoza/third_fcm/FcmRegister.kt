/*
 * Registers the app for FCM pushes. The FCM parser is always added as a default, but only devices
 * with Google Play services also get it as a register parser and request a token, which is
 * reported to ThirdPushManager when non-empty. A failed token request retries after three seconds.
 */
package com.zennoza.third_fcm

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.zennoza.push_common.PushLogger
import com.zennoza.third_core.push.parse.MessageParseManager
import com.zennoza.third_core.register.ThirdPushManager
import com.zennoza.third_core.register.ThirdPushReportKeyword
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.firebase.messaging.FirebaseMessaging

object FcmRegister {
    @JvmStatic
    fun register(application: Application) {
        MessageParseManager.addDefaultMessageParse(FcmMessageParse())
        if (!checkDevice(application)) {
            PushLogger.d(" FCM Register is not target device , not support FCM")
            return
        }
        MessageParseManager.addRegisterMessageParse(FcmMessageParse())
        getToken(application)
    }

    private fun getToken(application: Application) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            try {
                // Reading result on a failed task throws RuntimeExecutionException, so the log
                // line below sends control to the catch, which schedules a retry.
                if (!task.isSuccessful) {
                    PushLogger.e(" FCM register fail " + task.result)
                    return@OnCompleteListener
                }
                PushLogger.i(" FCM register success $task")
                // Report the FCM registration token
                if (!task.result.isNullOrEmpty()) {
                    ThirdPushManager.reportToken(application,
                        ThirdPushReportKeyword.FCM.deviceType, task.result!!)
                }
            }catch (e: Exception) {
                if (e is RuntimeExecutionException) {
                    PushLogger.e(" FCM register fail  ${e.cause} ,start retry delay 3s")
                    // Each failure schedules another attempt, and no attempt count is kept.
                    delayRetry(application)
                } else {
                    PushLogger.e(" FCM register fail $e")
                }
            }

        })
    }

    private fun delayRetry(application: Application) {
        // Posted on the main looper, so the retry starts on the main thread after 3000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            getToken(application)
        }, 3000)
    }

    private fun checkDevice(context: Context): Boolean {
        // Only ConnectionResult.SUCCESS counts; a missing, outdated or disabled Play services
        // install returns false.
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
    }
}
