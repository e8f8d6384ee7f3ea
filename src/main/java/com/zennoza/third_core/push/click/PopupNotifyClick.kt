/*
 * Defines the JSON keys that BaseNotifyClick reads from a parsed message. It also provides a
 * concrete click handler that logs each message and forwards its id, title, summary and extra
 * unchanged to the listener given at construction.
 */
package com.zennoza.third_core.push.click

import com.zennoza.push_common.PushLogger

const val PUSH_NOTIFY_ID: String = "notify_id" //int
const val PUSH_NOTIFY_TITLE: String = "notify_title" //string
const val PUSH_NOTIFY_SUMMARY: String = "notify_summary" //string
const val PUSH_NOTIFY_EXTRA: String = "notify_extra" //string
const val PUSH_NOTIFY_MSG_ID: String = "notify_msg_id" //string

class PopupNotifyClick(private val popupNotifyClickListener: PopupNotifyClickListener) : BaseNotifyClick() {

    override fun onMessage(notifyId: Int, title: String, summary: String, extra: String) {
        PushLogger.i("PopupNotifyClick onMessage: notifyId = ${notifyId} , title = $title , summary = $summary , extra = $extra")

        popupNotifyClickListener.onSysNoticeOpened(notifyId, title, summary, extra)
    }
}
