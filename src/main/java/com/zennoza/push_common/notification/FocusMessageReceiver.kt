package com.zennoza.push_common.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zennoza.push_common.PushCommonManager
import com.zennoza.push_common.PushLogger

/**
 * Base receiver for arrive, click and delete broadcasts. Subclasses override the callbacks they
 * need.
 */
open class FocusMessageReceiver : BroadcastReceiver(), IFocusPushCallback {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        // Broadcasts without an action are ignored.
        val action = intent.action ?: return
        // The id is read but not used, so it never reaches the callbacks.
        intent.getIntExtra("focus_notification_id", -1)
        // Missing strings become empty, because the callbacks take non-null Strings.
        val notificationTitle = intent.getStringExtra("focus_notification_title") ?: ""
        val notificationSummary = intent.getStringExtra("focus_notification_summary") ?: ""
        val notificationExtraParam = intent.getStringExtra("focus_notification_extra_param") ?: ""
        when (action) {
            "com.zennoza.push_core.push.PUSH_NOTIFICATION_ARRIVE_ACTION" -> {
                PushLogger.i("通知栏到达")
                // The callback uses the current activity rather than the receiver's context, so
                // nothing is delivered when no activity is current.
                PushCommonManager.instance().getCurrentActivity()?.also {
                    onNotificationArrived(
                        it,
                        notificationTitle,
                        notificationSummary,
                        notificationExtraParam
                    )
                }
            }
            "com.zennoza.push_core.push.PUSH_NOTIFICATION_CLICK_ACTION" -> {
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
            "com.zennoza.push_core.push.PUSH_NOTIFICATION_DELETE_ACTION" -> {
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

    open override fun onNotificationOpen(
        context: Context,
        title: String,
        summary: String,
        extra: String
    ) {

    }

    open override fun onNotificationArrived(
        context: Context,
        title: String,
        summary: String,
        extra: String
    ) {

    }

    open override fun onNotificationRemove(
        content: Context,
        title: String,
        summary: String,
        extra: String
    ) {

    }

}
