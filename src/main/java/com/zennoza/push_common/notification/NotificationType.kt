package com.zennoza.push_common.notification

//发布通知的类型
enum class NotificationType {
    /**
     * Shown with title and summary only.
     */
    TEXT,//文本
    /**
     * Needs a picture URL; without one, or if loading fails, a text notification is shown.
     */
    PICTURE,//图片
}
