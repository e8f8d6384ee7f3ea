/*
 * Integer codes for where a notification tap came from, used in click reports.
 */
package com.zennoza.push_common.notification

internal enum class NotificationClickType(val type:Int){
    TCP_NOTIFICATION_CLICK(1),
    SYSTEM_NOTIFICATION_CLICK(2),
}
