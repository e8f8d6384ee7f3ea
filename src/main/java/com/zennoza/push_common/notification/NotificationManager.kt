/*
 * Builds and posts push notifications, and relays notification events to receivers inside the host
 * app. createNotification picks a text or big-picture notification from the builder's type. A
 * picture is fetched by Glide asynchronously, and a missing URL or a failed load falls back to the
 * text form. Both forms attach a click PendingIntent that opens BackgroundActivity and a delete
 * PendingIntent that reaches NotificationRemoveReceiver, and both intents carry extras under the
 * keys defined here. The notification id is both the notify id and the PendingIntent request code.
 * On API 26 and later, a notification posted to a channel that doesn't exist is not shown, so
 * createDefaultNotificationChannel must run before posting.
 */
package com.zennoza.push_common.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.R
import com.zennoza.push_common.getBroadcastReceiverByName
import kotlin.random.Random

/**
 * The object holds no mutable state, so its functions need no setup. Its name clashes with
 * android.app.NotificationManager, so the system service is always written with its full name
 * below.
 */
object NotificationManager {

    //推送广播消息相关
    const val PUSH_NOTIFICATION_CLICK_ACTION = "com.zennoza.push_core.push.PUSH_NOTIFICATION_CLICK_ACTION" //点击推送
    /**
     * Host-app receivers must declare this action in the manifest, because
     * sendPushArrivedBroadcast finds them through queryBroadcastReceivers. A receiver registered
     * only at runtime is not reached.
     */
    const val PUSH_NOTIFICATION_ARRIVE_ACTION =
        "com.zennoza.push_core.push.PUSH_NOTIFICATION_ARRIVE_ACTION" //推送到达
    /**
     * NotificationRemoveReceiver looks up this action when a notification is dismissed, and
     * receivers for it need the same manifest declaration.
     */
    const val PUSH_NOTIFICATION_DELETE_ACTION =
        "com.zennoza.push_core.push.PUSH_NOTIFICATION_DELETE_ACTION" //推送删除

    //透传参数
    const val NOTIFICATION_EXTRA_PARAM = "focus_notification_extra_param"

    //消息id
    const val NOTIFICATION_MESSAGE_ID = "focus_notification_message_id"

    //消息小标题
    const val NOTIFICATION_TITLE = "focus_notification_title"

    //消息内容
    const val NOTIFICATION_SUMMARY = "focus_notification_summary"

    //通知栏消息id
    const val NOTIFICATION_ID = "focus_notification_id"

    //通知消息来自
    const val NOTIFICATION_FROM_TYPE = "focus_notification_from_type"

    /**
     * 获取默认通知渠道id
     */
    fun getDefaultNotificationChannelId(context: Context): String {
        // Reads the same resource string that createDefaultNotificationChannel uses, so a builder
        // given this id posts to the channel that call creates.
        return context.getString(R.string.default_notification_channel_id)
    }

    /**
     * 创建默认通知渠道
     */
    fun createDefaultNotificationChannel(context: Context) {
        val channelId = context.getString(R.string.default_notification_channel_id)
        val channelName = context.getString(R.string.default_notification_channel_name)
        val channelDescription = context.getString(R.string.default_notification_channel_description)
        createNotificationChannel(context, channelId, channelName, channelDescription)
    }

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel(
        context: Context,
        channelId: String,
        channelName: String,
        channelDescription: String
    ) {
        // Channels exist from O (API 26) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // IMPORTANCE_HIGH allows heads-up display. Once a channel exists, calling again with
            // the same id updates only its name and description, so changes to importance, lights,
            // vibration or visibility here don't reach devices that already have the channel.
            val importance = android.app.NotificationManager.IMPORTANCE_HIGH //重要性等级，有多个级别的
            val notificationChannel = NotificationChannel(channelId, channelName, importance)//初始化通知渠道
            notificationChannel.description = channelDescription //描述
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(true)
            // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its content
            // hidden.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE //设置锁屏是否可见通知
            // Values alternate wait and vibrate times in milliseconds, starting with a wait: 100
            // ms pause, 200 ms buzz, 300 ms pause, 400 ms buzz, and so on, 2800 ms in all.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)//震动节奏

            notificationManager.createNotificationChannel(notificationChannel)//在NotificationManager中创建通知渠道
            PushLogger.i("create notification channel channelId:$channelId channelName:$channelName channelDescription:$channelDescription")
        } else
            PushLogger.i("create notification channel error: VERSION.SDK_INT < Build.VERSION_CODES.O")

    }

    /**
     * 创建通知
     */
    fun createNotification(
        context: Context,
        notificationBuilder: NotificationBuilder
    ) {
        // TEXT posts at once, while PICTURE posts later from a Glide callback, so this function
        // can return before anything is shown.
        when (notificationBuilder.notifyType) {
            NotificationType.TEXT -> {
                createTextNotification(context, notificationBuilder)
                PushLogger.i("create text notification  $notificationBuilder")
            }

            // Glide.with(context) ties the load to that context's lifecycle. With an Activity
            // context, a load still running when the Activity is destroyed is cleared, and neither
            // callback below then posts anything.
            NotificationType.PICTURE -> {
                if (notificationBuilder.picUrl.isNullOrEmpty()) {
                    createTextNotification(context, notificationBuilder)
                    PushLogger.i("create pic notification error: picUrl is null or empty  $notificationBuilder")
                } else
                    Glide.with(context).asBitmap().load(notificationBuilder.picUrl).into(object :
                        SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            createPicNotification(context, notificationBuilder, resource)
                            PushLogger.i("create pic notification  $notificationBuilder")
                        }

                        // Any load error ends here, so a bad URL still yields a notification, in
                        // text form without the picture.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            createTextNotification(context, notificationBuilder)
                            PushLogger.i("create pic notification error: load pic failed  $notificationBuilder")
                        }

                    })

            }
        }
    }

    /**
     * 创建文本通知
     */
    fun createTextNotification(context: Context, notificationBuilder: NotificationBuilder) {
        // setPriority only has an effect below API 26, where there are no channels; from API 26
        // on, the channel's importance decides.
        val notification = NotificationCompat.Builder(context, notificationBuilder.channelId)
            .setContentTitle(notificationBuilder.title)
            .setContentText(notificationBuilder.summary)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(
                getClickActivityPendingIntent(
                    context,
                    notificationBuilder.notifyId,
                    notificationBuilder.title,
                    notificationBuilder.summary,
                    notificationBuilder.extraParam,
                    notificationBuilder.messageId,
                    notificationBuilder.fromType
                )
            )
            .setDeleteIntent(
                getDeletePendingIntent(
                    context,
                    notificationBuilder.notifyId,
                    notificationBuilder.title,
                    notificationBuilder.summary,
                    notificationBuilder.extraParam,
                    notificationBuilder.messageId,
                    )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        // A smallIcon from the builder is used if present; otherwise the app's launcher icon from
        // its ApplicationInfo is used. Android refuses to post a notification without a small
        // icon.
        notificationBuilder.smallIcon?.let {
            notification.setSmallIcon(it)
        } ?: notification.setSmallIcon(context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo.icon)
        // The accent colour is set only when one is given; otherwise the system default applies.
        notificationBuilder.notificationColor?.let {
            notification.color = it
        }
        val notify = notification.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify(notificationBuilder.notifyId, notify)
    }

    /**
     * 创建图片通知
     */
    private fun createPicNotification(context: Context, notificationBuilder: NotificationBuilder, picture: Bitmap) {
        // Uses the same intents as the text form. The app icon set in this chain is replaced by
        // the smallIcon check below when the builder supplies one.
        val notification = NotificationCompat.Builder(context, notificationBuilder.channelId)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(picture))
            .setSmallIcon(context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo.icon)
            .setAutoCancel(true)
            .setContentIntent(
                getClickActivityPendingIntent(
                    context,
                    notificationBuilder.notifyId,
                    notificationBuilder.title,
                    notificationBuilder.summary,
                    notificationBuilder.extraParam,
                    notificationBuilder.messageId,
                    notificationBuilder.fromType
                )
            )
            .setDeleteIntent(
                getDeletePendingIntent(
                    context,
                    notificationBuilder.notifyId,
                    notificationBuilder.title,
                    notificationBuilder.summary,
                    notificationBuilder.extraParam,
                    notificationBuilder.messageId
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        // Title and text are set only when non-blank, so the big picture can stand alone; the text
        // form sets them without this check.
        if (notificationBuilder.title.isNotBlank()) notification.setContentTitle(notificationBuilder.title)
        if (notificationBuilder.summary.isNotBlank()) notification.setContentText(notificationBuilder.summary)
        notificationBuilder.smallIcon?.let {
            notification.setSmallIcon(it)
        } ?: notification.setSmallIcon(context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo.icon)
        notificationBuilder.notificationColor?.let {
            notification.color = it
        }
        val notify = notification.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        notificationManager.notify(notificationBuilder.notifyId, notify)
    }

    /**
     * 发送推送消息到达广播
     */
    fun sendPushArrivedBroadcast(
        context: Context,
        notificationId: Int,
        title: String,
        summary: String,
        extraParam: String?,
        msgId: String
    ) {
        // From API 26 on, implicit broadcasts to manifest receivers are not delivered. So each
        // matching receiver in this app gets its own explicit broadcast.
        val packageManager = context.packageManager
        val intent = Intent(PUSH_NOTIFICATION_ARRIVE_ACTION)
        val receivers = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS)
        for (receiver in receivers) {
            // A receiver failing a check (another app's, or one that can't be resolved) is skipped;
            // the others still get the broadcast.
            if (receiver.activityInfo == null) continue
            if (receiver.activityInfo.name.isEmpty()) continue
            if (receiver.activityInfo.packageName != context.packageName) continue
            val broadCastReceiver = getBroadcastReceiverByName(context, receiver.activityInfo.name)
            broadCastReceiver ?: continue
            val broadCastIntent = Intent(context, broadCastReceiver)//设置广播是显示广播而不是隐示广播
            broadCastIntent.action = PUSH_NOTIFICATION_ARRIVE_ACTION
            broadCastIntent.putExtra(NOTIFICATION_ID, notificationId)
            broadCastIntent.putExtra(NOTIFICATION_TITLE, title)
            broadCastIntent.putExtra(NOTIFICATION_SUMMARY, summary)
            // extraParam may be null; a null String is stored and read back as null by
            // getStringExtra.
            broadCastIntent.putExtra(NOTIFICATION_EXTRA_PARAM, extraParam)
            broadCastIntent.putExtra(NOTIFICATION_MESSAGE_ID, msgId)
            context.sendBroadcast(broadCastIntent)
        }
    }

    /**
     * notificationId is the request code, so different ids get separate PendingIntents. Reusing an
     * id, say 42, returns the same PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras
     * with the newer values. FLAG_IMMUTABLE is set because API 31 and later require an explicit
     * mutability flag.
     */
    private fun getClickActivityPendingIntent(
        context: Context,
        notificationId: Int,
        notificationTitle: String,
        notificationSummary: String,
        notificationExtraParam: String?,
        messageId: String,
        fromType: Int,
    ): PendingIntent {
        val clickIntent = Intent(context, BackgroundActivity::class.java)
        // If BackgroundActivity is already in the task, the activities above it are finished.
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        clickIntent.putExtra(NOTIFICATION_ID, notificationId)
        clickIntent.putExtra(NOTIFICATION_TITLE, notificationTitle)
        clickIntent.putExtra(NOTIFICATION_SUMMARY, notificationSummary)
        clickIntent.putExtra(NOTIFICATION_EXTRA_PARAM, notificationExtraParam)
        clickIntent.putExtra(NOTIFICATION_MESSAGE_ID, messageId)
        clickIntent.putExtra(NOTIFICATION_FROM_TYPE, fromType)
        return PendingIntent.getActivity(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Fired when the user dismisses the notification; unlike the click intent, it carries no
     * from-type extra. It shares the request code with the click intent without clashing, because
     * activity and broadcast PendingIntents are kept apart.
     */
    private fun getDeletePendingIntent(
        context: Context,
        notificationId: Int,
        notificationTitle: String,
        notificationSummary: String,
        notificationExtraParam: String?,
        messageId: String
    ): PendingIntent {
        val deleteIntent = Intent(context, NotificationRemoveReceiver::class.java)
        deleteIntent.putExtra(NOTIFICATION_ID, notificationId)
        deleteIntent.putExtra(NOTIFICATION_TITLE, notificationTitle)
        deleteIntent.putExtra(NOTIFICATION_SUMMARY, notificationSummary)
        deleteIntent.putExtra(NOTIFICATION_EXTRA_PARAM, notificationExtraParam)
        deleteIntent.putExtra(NOTIFICATION_MESSAGE_ID, messageId)
        return PendingIntent.getBroadcast(
            context,
            notificationId,
            deleteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Returns a value from 0 to 9999. Ids are not tracked, so two pushes can draw the same value,
     * and the later one replaces the earlier notification and its intent extras.
     */
    fun getRandomNotificationId() = Random.nextInt(10000)

}
