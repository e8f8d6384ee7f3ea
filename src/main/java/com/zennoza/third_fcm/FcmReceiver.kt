/*
 * Turns incoming FCM messages into local notifications. Only messages with a notification part are
 * handled: its tag, channel, title, body and image, plus a message id and extra parameter from the
 * JSON in the data payload's push-extra field, fill a NotificationBuilder. The builder then takes
 * the manifest's default icon and color, is posted, and an arrival broadcast follows. Any
 * exception is logged and the message is dropped.
 */
package com.zennoza.third_fcm

import android.content.pm.PackageManager

import com.ixnodor.agent.app.mobile.json.JSONObjectProcessor
import com.zennoza.push_common.PushCommonConfig
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.notification.NotificationBuilder
import com.zennoza.push_common.notification.NotificationClickType
import com.zennoza.push_common.notification.NotificationManager
import com.zennoza.push_common.notification.NotificationType
import com.zennoza.third_core.push.click.PUSH_NOTIFY_EXTRA
import com.zennoza.third_core.push.click.PUSH_NOTIFY_MSG_ID
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.math.abs

class FcmReceiver : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        try {
            val data = message.data
            // Data-only messages stop here with no notification and no broadcast.
            val notification = message.notification ?: return

            // A numeric tag is used as the id directly, e.g. "42" gives 42, so a later message
            // with the same tag reuses that id; a tag like "promo" falls back to the absolute
            // value of its hash code. Without a tag a random id is drawn.
            val notifyId = if (notification.tag.isNullOrEmpty()) {
                NotificationManager.getRandomNotificationId()
            } else {
                notification.tag!!.toIntOrNull()
                    ?: abs(notification.tag!!.hashCode())
            }
            // Messages that name no channel go to the app's default channel.
            val channelId = if (notification.channelId.isNullOrEmpty()) {
                NotificationManager.getDefaultNotificationChannelId(
                        applicationContext
                )
            } else {
                notification.channelId!!
            }

            val extraData = data[PushCommonConfig.FMF_PUSH_EXTRA]
            var notifyMsgId = ""
            // The message id is read only when the extra JSON has that key, otherwise it stays
            // empty; invalid JSON throws and drops the whole message.
            if (!extraData.isNullOrEmpty()) {
                val extraJson = JSONObjectProcessor.JSONObjectInjector(extraData, "com/zennoza/third_fcm/FcmReceiver", "onMessageReceived")
                if (extraJson.has(PUSH_NOTIFY_MSG_ID)) {
                    notifyMsgId = extraJson.getString(PUSH_NOTIFY_MSG_ID)
                }
            }

            var extraParam = ""
            // The same JSON is parsed again for the extra parameter, with the same empty default.
            if (extraData?.isNotEmpty() == true) {
                val extraJson = JSONObjectProcessor.JSONObjectInjector(extraData, "com/zennoza/third_fcm/FcmReceiver", "onMessageReceived")
                if (extraJson.has(PUSH_NOTIFY_EXTRA)) {
                    extraParam = extraJson.getString(PUSH_NOTIFY_EXTRA)
                }
            }

            // An image URL selects the picture layout and passes the URL on; otherwise the text
            // layout is used. A missing title or body throws at the !! and ends handling in the
            // catch.
            val notificationBuilder = if (notification.imageUrl != null) {
                NotificationBuilder.Builder(
                    notifyId,
                    channelId,
                    notification.title!!,
                    notification.body!!,
                    NotificationType.PICTURE,
                    notifyMsgId
                )
                    .setExtraParam(extraParam)
                    .setPicUrl(notification.imageUrl.toString())
                    .setFromType(NotificationClickType.SYSTEM_NOTIFICATION_CLICK.type)
                    .build()
            } else {
                NotificationBuilder.Builder(
                    notifyId,
                    channelId,
                    notification.title!!,
                    notification.body!!,
                    NotificationType.TEXT,
                    notifyMsgId
                )
                    .setExtraParam(extraParam)
                    .setFromType(NotificationClickType.SYSTEM_NOTIFICATION_CLICK.type)
                    .build()
            }

            val applicationInfo = applicationContext.packageManager.getApplicationInfo(
                applicationContext.packageName,
                PackageManager.GET_META_DATA
            )
            // These are the manifest keys Firebase reads for default notification styling; getInt
            // returns 0 when a key is absent.
            val smallIcon = applicationInfo.metaData
                .getInt("com.google.firebase.messaging.default_notification_icon")
            val notificationColor = applicationInfo.metaData
                .getInt("com.google.firebase.messaging.default_notification_color")

            // Zero is treated as unset, so the builder's value is only overwritten when the
            // manifest supplies one.
            if (smallIcon != 0) {
                notificationBuilder.smallIcon = smallIcon
            }

            if (notificationColor != 0) {
                notificationBuilder.notificationColor = notificationColor
            }

            NotificationManager.createNotification(
                applicationContext,
                notificationBuilder
            )

            // Sent after the notification is created, with the same id, text and extra, so
            // receivers can match it to the notification on screen.
            NotificationManager.sendPushArrivedBroadcast(
                applicationContext,
                notificationBuilder.notifyId,
                notificationBuilder.title,
                notificationBuilder.summary,
                notificationBuilder.extraParam,
                notifyMsgId
            )

            PushLogger.i("FCM  onMessageReceived message:  $message   \n" +
                    "data: $data     \n" +
                    "notificationBuilder: $notificationBuilder")

        }catch (ex: Exception) {
            PushLogger.e("FCM  onMessageReceived error:  $ex")
        }
    }


}
