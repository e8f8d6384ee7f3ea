/*
 * Trampoline activity that a notification tap opens. It reads the notification's extras, re-sends
 * them as an explicit PUSH_NOTIFICATION_CLICK_ACTION broadcast to each matching receiver declared
 * in this app, reports the click with device and app details, and then finishes at once. The
 * outgoing broadcast carries the id, title, summary, extra parameter and message id, but not the
 * source type.
 */
package com.zennoza.push_common.notification

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.zennoza.push_common.PushCommonConfig
import com.zennoza.push_common.PushCommonUtil
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.getBroadcastReceiverByName
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_EXTRA_PARAM
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_FROM_TYPE
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_ID
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_MESSAGE_ID
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_SUMMARY
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_TITLE
import com.zennoza.push_common.notification.NotificationManager.PUSH_NOTIFICATION_CLICK_ACTION

class BackgroundActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 marks a tap whose intent had no notification id.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
        val notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE)
        val notificationSummary = intent.getStringExtra(NOTIFICATION_SUMMARY)
        val notificationExtraParam = intent.getStringExtra(NOTIFICATION_EXTRA_PARAM)
        // A missing message id becomes an empty string so the click report always has a non-null
        // value.
        val messageId = intent.getStringExtra(NOTIFICATION_MESSAGE_ID) ?: ""
        // With no source type in the intent, the tap is counted as a TCP notification click (type
        // 1).
        val notificationType = intent.getIntExtra(
            NOTIFICATION_FROM_TYPE,
            NotificationClickType.TCP_NOTIFICATION_CLICK.type)
        PushLogger.i("通知栏点击:notificationId:$notificationId,notificationTitle:$notificationTitle,notificationSummary:$notificationSummary,notificationExtraParam:$notificationExtraParam,messageId:$messageId,notificationType:$notificationType")
        // Asks the package manager for every receiver, from any installed app, whose intent filter
        // accepts the click action.
        val queryBroadcastReceivers =
            packageManager.queryBroadcastReceivers(
                Intent(PUSH_NOTIFICATION_CLICK_ACTION),
                PackageManager.GET_INTENT_FILTERS
            )
        // Forward the click only to this app's own receivers
        for (queryBroadcastReceiver in queryBroadcastReceivers) {
            // Skips entries that cannot be turned into a component name.
            if(queryBroadcastReceiver.activityInfo==null|| queryBroadcastReceiver.activityInfo.name.isNullOrEmpty()) continue
            if(queryBroadcastReceiver.activityInfo.packageName != packageName) continue
            // Entries whose name cannot be resolved to a receiver class are skipped rather than
            // sent to.
            val broadcastReceiver = getBroadcastReceiverByName(this,queryBroadcastReceiver.activityInfo.name)?:continue
            // Names the receiver class directly, so the broadcast goes only to that receiver.
            val intent = Intent(this, broadcastReceiver)
            intent.action = PUSH_NOTIFICATION_CLICK_ACTION
            intent.putExtra(NOTIFICATION_ID, notificationId)
            intent.putExtra(NOTIFICATION_TITLE, notificationTitle)
            intent.putExtra(NOTIFICATION_SUMMARY, notificationSummary)
            intent.putExtra(NOTIFICATION_EXTRA_PARAM, notificationExtraParam)
            intent.putExtra(NOTIFICATION_MESSAGE_ID, messageId)
            sendBroadcast(intent)
        }
        // Reports the click once per tap, whatever number of receivers got the broadcast.
        updateClick(UpdateClickStatusBean(
            PushCommonUtil.getAppId(this),
            PushCommonUtil.getPackageName(this),
            PushCommonConfig.VERSION,
            PushCommonUtil.getDeviceId(this),
            notificationType,
            messageId))
        // The activity shows nothing of its own and closes in the same onCreate pass.
        finish()
    }
}
