/*
 * Callbacks for a notification being opened, shown or dismissed, each given a context, title,
 * summary and extra parameter.
 */
package com.zennoza.push_common.notification

import android.content.Context

interface IFocusPushCallback {

    fun onNotificationOpen(context: Context, title: String, summary: String, extra: String)

    fun onNotificationArrived(context: Context, title: String, summary: String, extra: String)

    fun onNotificationRemove(context: Context, title: String, summary: String, extra: String)

}
