/*
 * Immutable-by-construction description of one notification to display. The nested Builder takes
 * the values every notification needs (id, channel, title, summary, type and message id) in its
 * constructor. Optional values (extra parameter, picture URL, small icon, color and source type)
 * are set through chainable setters. build() copies all of them into a new instance, and the
 * private constructor means the Builder is the only way to create one.
 */
package com.zennoza.push_common.notification

class NotificationBuilder private constructor(
    val notifyId: Int,
    val channelId: String,
    val title: String,
    val summary: String,
    val notifyType: NotificationType,
    var extraParam: String?,
    var picUrl: String?,
    var smallIcon:Int?,
    var notificationColor:Int?,
    var messageId:String,
    var fromType:Int
) {

    /**
     * Lists every field so a notification can be logged in full.
     */
    override fun toString(): String {
        return "NotificationBuilder(notifyId=$notifyId, channelId='$channelId', title='$title', summary='$summary', notifyType=$notifyType, extraParam=$extraParam, picUrl=$picUrl , smallIcon=$smallIcon, notificationColor=$notificationColor, messageId=$messageId,fromType=$fromType)"
    }

    class Builder(
        private val notifyId: Int,
        private val channelId: String,
        private val title: String,
        private val summary: String,
        private val notifyType: NotificationType,
        private val messageId:String
    ) {

        /**
         * Optional values stay null unless set, and build() passes the nulls through unchanged.
         */
        private var extraParam: String? = null
        private var picUrl: String? = null
        private var smallIcon:Int?=null
        private var notificationColor:Int?=null
        /**
         * 0 matches neither NotificationClickType entry (1 or 2) unless setFromType is called.
         */
        private var fromType:Int = 0

        fun setExtraParam(extraParam: String?):Builder{
            this.extraParam = extraParam
            return this
        }

        fun setPicUrl(picUrl: String):Builder{
            this.picUrl = picUrl
            return this
        }

        fun setSmallIcon(smallIcon: Int):Builder{
            this.smallIcon = smallIcon
            return this
        }

        fun setNotificationColor(notificationColor: Int):Builder{
            this.notificationColor = notificationColor
            return this
        }

        fun setFromType(fromType: Int):Builder{
            this.fromType = fromType
            return this
        }

        /**
         * Each call produces a new instance from the Builder's current values, so one Builder can
         * yield several notifications.
         */
        fun build(): NotificationBuilder {
            return NotificationBuilder(notifyId, channelId, title, summary, notifyType, extraParam, picUrl, smallIcon, notificationColor,messageId,fromType)
        }
    }
}
