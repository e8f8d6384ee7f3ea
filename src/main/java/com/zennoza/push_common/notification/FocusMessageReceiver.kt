/*
 * Base broadcast receiver that turns the three notification actions (arrive, click, remove) into
 * calls on IFocusPushCallback. It reads title, summary and extra parameter from the intent,
 * chooses the callback by the intent's action, and passes the current foreground activity as the
 * context. The callbacks here do nothing, so an app subclasses this receiver and overrides the
 * ones it needs. When no activity is current, the event is logged and then dropped.
 */
package com.zennoza.push_common.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zennoza.push_common.PushCommonManager
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_EXTRA_PARAM
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_ID
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_SUMMARY
import com.zennoza.push_common.notification.NotificationManager.NOTIFICATION_TITLE
import com.zennoza.push_common.notification.NotificationManager.PUSH_NOTIFICATION_ARRIVE_ACTION
import com.zennoza.push_common.notification.NotificationManager.PUSH_NOTIFICATION_CLICK_ACTION
import com.zennoza.push_common.notification.NotificationManager.PUSH_NOTIFICATION_DELETE_ACTION

open class FocusMessageReceiver : BroadcastReceiver(), IFocusPushCallback {

    /**
     * Returns early on a null context or intent, or an intent without an action; unknown actions
     * fall through the when and do nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        val action = intent.action ?: return
        intent.getIntExtra(NOTIFICATION_ID, -1)
        // Missing extras become empty strings, which matches the non-null String parameters of the
        // callbacks.
        val notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE) ?: ""
        val notificationSummary = intent.getStringExtra(NOTIFICATION_SUMMARY) ?: ""
        val notificationExtraParam = intent.getStringExtra(NOTIFICATION_EXTRA_PARAM) ?: ""
        when (action) {
            PUSH_NOTIFICATION_ARRIVE_ACTION -> {
                PushLogger.i("通知栏到达")
                // The current activity is passed instead of the receiver's own context, so a
                // callback can start UI from it; without one the callback is skipped.
                PushCommonManager.instance().getCurrentActivity()?.also {
                    onNotificationArrived(
                        it,
                        notificationTitle,
                        notificationSummary,
                        notificationExtraParam
                    )
                }
            }
            PUSH_NOTIFICATION_CLICK_ACTION -> {
                PushLogger.i("通知栏点击")
                PushCommonManager.instance().getCurrentActivity()?.also {
                    onNotificationOpen(
                        it,
                        notificationTitle,
                        notificationSummary,
                        notificationExtraParam
                    )
                }
            }
            PUSH_NOTIFICATION_DELETE_ACTION -> {
                PushLogger.i("通知栏移除")
                PushCommonManager.instance().getCurrentActivity()?.also {
                    onNotificationRemove(
                        it,
                        notificationTitle,
                        notificationSummary,
                        notificationExtraParam
                    )
                }
            }
        }
    }

    /**
     * Empty default; override to react to a notification tap.
     */
    override fun onNotificationOpen(
        context: Context,
        title: String,
        summary: String,
        extra: String
    ) {

    }

    /**
     * Empty default; override to react when a notification is shown.
     */
    override fun onNotificationArrived(
        context: Context,
        title: String,
        summary: String,
        extra: String
    ) {

    }

    /**
     * Empty default; override to react when a notification is dismissed.
     */
    override fun onNotificationRemove(
        context: Context,
        title: String,
        summary: String,
        extra: String
    ) {

    }

}
