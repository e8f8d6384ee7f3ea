package com.zennoza.third_core.push.click

/**
 * Receives the fields of a clicked system notification, with the defaults for missing keys.
 */
interface PopupNotifyClickListener {
    /**
     * 用于系统通知的打开
     *
     * @param notifyId
     * @param title
     * @param summary
     * @param extra
     */
    fun onSysNoticeOpened(notifyId: Int, title: String, summary: String, extra: String)
}
