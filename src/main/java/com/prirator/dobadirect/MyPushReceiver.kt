/*
 * Reacts to push notification events. Arrival and removal are only logged, while opening a
 * notification reads a "url" field from its JSON extra and fires a view intent for it, so the link
 * opens in whichever app handles that URI.
 */
package com.prirator.dobadirect

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

import com.ixnodor.agent.app.mobile.json.JSONObjectProcessor
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.notification.FocusMessageReceiver

class MyPushReceiver : FocusMessageReceiver() {
    override fun onNotificationOpen(context: Context, title: String, summary: String, extra: String) {
        PushLogger.i("onNotificationOpen: title: $title summary: $summary extra: $extra")
        try {
            // If the extra is not valid JSON or has no "url" key, this throws and the catch below
            // swallows it, so a tap does nothing beyond the log line.
            val urlStr=JSONObjectProcessor.JSONObjectInjector(extra, "com/prirator/dobadirect/MyPushReceiver", "onNotificationOpen").getString("url")
            val actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
            // A receiver's context is not an activity: the view starts in a task of its own.
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(context, actionIntent, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNotificationRemove(context: Context, title: String, summary: String, extra: String) {
        PushLogger.i("onNotificationRemove: title: $title summary: $summary extra: $extra")

    }

    override fun onNotificationArrived(context: Context, title: String, summary: String, extra: String) {
        PushLogger.i("onNotificationArrived: title: $title summary: $summary extra: $extra")
    }

}
