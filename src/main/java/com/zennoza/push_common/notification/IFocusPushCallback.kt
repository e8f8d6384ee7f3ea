package com.zennoza.push_common.notification

import android.content.Context

interface IFocusPushCallback {

    fun onNotificationOpen(context: Context, title: String, summary: String, extra: String)

    fun onNotificationArrived(context: Context, title: String, summary: String, extra: String)

    /**
     * The parameter is called content here but carries a Context, as in the other callbacks.
     */
    fun onNotificationRemove(content: Context, title: String, summary: String, extra: String)

}
