/*
 * Receives the delete PendingIntent that NotificationManager attaches to each notification and
 * relays the dismissal to this app's own receivers. It reads the extras back under the shared keys
 * and logs them. It then looks up manifest receivers for the delete action and sends each one in
 * this package an explicit broadcast carrying the same values.
 */
package com.zennoza.push_common.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.getBroadcastReceiverByName
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_EXTRA_PARAM
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_ID
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_MESSAGE_ID
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_SUMMARY
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_TITLE
import com.zennoza.push_common.notification.NotificationManager.PUSH_NOTIFICATION_DELETE_ACTION

/**
 * 通知栏移除时，向本应用中注册了PUSH_NOTIFICATION_DELETE_ACTION的接收者转发删除广播
 */
class NotificationRemoveReceiver : BroadcastReceiver() {

    /**
     * Both parameters are nullable in this override; if either is missing, nothing is forwarded.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        // A missing id reads as -1 and missing strings read as null, and these defaults are
        // forwarded unchanged.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
        val notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE)
        val notificationSummary = intent.getStringExtra(NOTIFICATION_SUMMARY)
        val notificationExtraParam = intent.getStringExtra(NOTIFICATION_EXTRA_PARAM)
        val messageId = intent.getStringExtra(NOTIFICATION_MESSAGE_ID)
        PushLogger.i("通知栏移除:notificationId:$notificationId,notificationTitle:$notificationTitle,notificationSummary:$notificationSummary,notificationExtraParam:$notificationExtraParam,messageId:$messageId")
        val packageManager = context.packageManager
        val deleteIntent = Intent(PUSH_NOTIFICATION_DELETE_ACTION)
        // Only manifest-declared receivers for the delete action are returned, so a receiver
        // registered at runtime never gets this relay.
        val deleteReceivers = packageManager.queryBroadcastReceivers(deleteIntent, PackageManager.GET_INTENT_FILTERS)
        for (receiver in deleteReceivers) {
            // A receiver failing a check is skipped; the others still get the removal.
            if (receiver.activityInfo == null) continue
            if (receiver.activityInfo.name.isEmpty()) continue
            if (receiver.activityInfo.packageName != context.packageName) continue
            val broadCastReceiver = getBroadcastReceiverByName(context, receiver.activityInfo.name)
            broadCastReceiver ?: continue
            // An explicit intent is needed because implicit broadcasts don't reach manifest
            // receivers from API 26 on.
            val broadCastIntent = Intent(context, broadCastReceiver)//设置广播是显示广播而不是隐示广播
            broadCastIntent.action = PUSH_NOTIFICATION_DELETE_ACTION
            broadCastIntent.putExtra(NOTIFICATION_ID, notificationId)
            broadCastIntent.putExtra(NOTIFICATION_TITLE, notificationTitle)
            broadCastIntent.putExtra(NOTIFICATION_SUMMARY, notificationSummary)
            broadCastIntent.putExtra(NOTIFICATION_EXTRA_PARAM, notificationExtraParam)
            broadCastIntent.putExtra(NOTIFICATION_MESSAGE_ID, messageId)
            context.sendBroadcast(broadCastIntent)
        }
    }
}
