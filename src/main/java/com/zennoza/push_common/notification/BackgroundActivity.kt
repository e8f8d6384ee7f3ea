package com.zennoza.push_common.notification

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.zennoza.push_common.PushCommonUtil
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.getBroadcastReceiverByName

/**
 * A transient activity started by a notification tap. It forwards the click to this app's
 * receivers, reports the click, and then closes itself.
 */
class BackgroundActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val notificationId = intent.getIntExtra("focus_notification_id", -1)
        val notificationTitle = intent.getStringExtra("focus_notification_title")
        val notificationSummary = intent.getStringExtra("focus_notification_summary")
        val notificationExtraParam = intent.getStringExtra("focus_notification_extra_param")
        val messageId = intent.getStringExtra("focus_notification_message_id") ?: ""
        // If the intent has no source type, the click counts as a TCP notification click.
        val notificationType = intent.getIntExtra(
            "focus_notification_from_type",
            NotificationClickType.TCP_NOTIFICATION_CLICK.type)
        PushLogger.i("通知栏点击:notificationId:$notificationId,notificationTitle:$notificationTitle,notificationSummary:$notificationSummary,notificationExtraParam:$notificationExtraParam,messageId:$messageId,notificationType:$notificationType")
        val queryBroadcastReceivers =
            packageManager.queryBroadcastReceivers(
                Intent("com.zennoza.push_core.push.PUSH_NOTIFICATION_CLICK_ACTION"),
                PackageManager.GET_INTENT_FILTERS
            )
        // Forward the click only to this app's own receivers
        for (queryBroadcastReceiver in queryBroadcastReceivers) {
            // Entries without a class name cannot be turned into an explicit intent.
            if(queryBroadcastReceiver.activityInfo==null|| queryBroadcastReceiver.activityInfo.name.isNullOrEmpty()) continue
            if(queryBroadcastReceiver.activityInfo.packageName != packageName) continue
            val broadcastReceiver = getBroadcastReceiverByName(this,queryBroadcastReceiver.activityInfo.name)?:continue
            // An explicit component intent is used so the broadcast reaches only the resolved
            // receiver class. The source type is not forwarded.
            val intent = Intent(this, broadcastReceiver)
            intent.action = "com.zennoza.push_core.push.PUSH_NOTIFICATION_CLICK_ACTION"
            intent.putExtra("focus_notification_id", notificationId)
            intent.putExtra("focus_notification_title", notificationTitle)
            intent.putExtra("focus_notification_summary", notificationSummary)
            intent.putExtra("focus_notification_extra_param", notificationExtraParam)
            intent.putExtra("focus_notification_message_id", messageId)
            sendBroadcast(intent)
        }
        // The click is reported even when no receiver matched.
        updateClick(UpdateClickStatusBean(
            PushCommonUtil.getAppId(this),
            PushCommonUtil.getPackageName(this),
            "2.1.0",
            PushCommonUtil.getDeviceId(this),
            notificationType,
            messageId))
        // The activity finishes right away so it never stays on screen.
        finish()
    }
}
