/*
 * Pulls the raw FCM push payload, a string stored in the intent under the shared push-extra key,
 * and labels such messages with the source "fcm".
 */
package com.zennoza.third_fcm

import android.content.Intent

import com.zennoza.push_common.PushCommonConfig
import com.zennoza.push_common.PushLogger
import com.zennoza.third_core.push.parse.base.IMessageParse

class FcmMessageParse: IMessageParse {
    override fun parseMessageFromIntent(intent: Intent): String? {
        var message: String? = null
        try {
            val fcmPushMessage = intent.getStringExtra(PushCommonConfig.FMF_PUSH_EXTRA)
            // Null and empty payloads both return null, and any exception is logged and also
            // yields null because message stays unset.
            if (fcmPushMessage.isNullOrEmpty()){
                PushLogger.e("fcm parseMessageFromIntent error: extraMessage is null or empty")
                return null
            }
            PushLogger.i("fcm parseMessageFromIntent: $fcmPushMessage")
            message = fcmPushMessage
        } catch (e: Exception) {
            PushLogger.e("fcm parseMessageFromIntent error: ${e.message}")
        }
        return message
    }

    override fun getMessageSource(): String {
        return "fcm"
    }
}
