/*
 * Turns a notification-click Intent into a message callback and a click report. onCreate and
 * onNewIntent both log the intent's extras and pass it to buildMessage. buildMessage gets a JSON
 * string from MessageParseManager's parsers and reads five fields, using defaults for missing
 * keys. It then calls the subclass's onMessage and reports the click through updateClick. Any
 * parse or JSON error is logged and swallowed, so neither the callback nor the report happens.
 */
package com.zennoza.third_core.push.click

import android.content.Context
import android.content.Intent
import com.zennoza.push_common.PushCommonConfig
import com.zennoza.push_common.PushCommonUtil
import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.notification.NotificationClickType
import com.zennoza.push_common.notification.UpdateClickStatusBean
import com.zennoza.push_common.notification.updateClick
import com.zennoza.third_core.push.parse.MessageParseManager
import org.json.JSONObject

/**
 * Subclasses supply only onMessage. The two entry points share the same handling and differ only
 * in their log prefix.
 */
abstract class BaseNotifyClick {

    fun onCreate(context: Context, intent: Intent) {
        PushLogger.i("BaseNotifyClick onCreate: ${printIntent(intent)}")
        buildMessage(context, intent)
    }

    fun onNewIntent(context: Context, intent: Intent) {
        PushLogger.i("BaseNotifyClick onNewIntent: ${printIntent(intent)}")
        buildMessage(context, intent)
    }

    /**
     * Builds one "key : value" line per extra for logging. It returns empty text when there are no
     * extras or when reading them throws.
     */
    private fun printIntent(intent: Intent): String {
        try {
            val sb = StringBuffer()
            val bundle = intent.extras
            if (bundle != null) {
                val it = bundle.keySet().iterator()
                while (it.hasNext()) {
                    val key = it.next()
                    sb.append(key + " : " + bundle[key] + " \n")
                }
            }
            return sb.toString()
        } catch (e: Exception) {
            PushLogger.e("printIntent error: ${e.message}")
            return ""
        }
    }

    /**
     * 解析 intent 中的通知消息，回调 onMessage 并上报点击
     */
    private fun buildMessage(context: Context, intent: Intent) {
        try {
            val messageJson = parseMessageByThirdPush(intent)
            //解析消息 返回字符串
            if (messageJson != null) {
                PushLogger.i(messageJson)
                val jsonObject = JSONObject(messageJson)
                // Missing keys fall back to -1 for the id and empty strings for the rest. A
                // present but non-numeric id makes getInt throw, which ends the whole method in
                // the catch.
                var notifyId: Int = -1
                if (jsonObject.has(PUSH_NOTIFY_ID)) {
                    notifyId = jsonObject.getInt(PUSH_NOTIFY_ID)
                }
                var notifyTitle: String = ""
                if (jsonObject.has(PUSH_NOTIFY_TITLE)) {
                    notifyTitle = jsonObject.getString(PUSH_NOTIFY_TITLE)
                }
                var notifySummary: String = ""
                if (jsonObject.has(PUSH_NOTIFY_SUMMARY)) {
                    notifySummary = jsonObject.getString(PUSH_NOTIFY_SUMMARY)
                }
                var notifyExtra: String = ""
                if (jsonObject.has(PUSH_NOTIFY_EXTRA)) {
                    notifyExtra = jsonObject.getString(PUSH_NOTIFY_EXTRA)
                }
                var notifyMsgId: String = ""
                if (jsonObject.has(PUSH_NOTIFY_MSG_ID)) {
                    notifyMsgId = jsonObject.getString(PUSH_NOTIFY_MSG_ID)
                }
                // onMessage runs before the report, so an exception thrown from it skips the
                // report.
                onMessage(notifyId, notifyTitle, notifySummary, notifyExtra)

                // The report is sent even when no message id was found, in which case msgId is an
                // empty string.
                updateMessageStatus(context, notifyMsgId)

            } else {
                PushLogger.i("parseMessageByThirdPush is null")
            }
        } catch (e: Exception) {
            PushLogger.i("parseMessageByThirdPush error: ${e.message}")
        }

    }

    /**
     * Registered parsers take precedence over the default ones. Within each list the first parser
     * returning non-null wins. That parser's parseMessageFromIntent is called twice, once in find
     * and again for the returned value.
     */
    private fun parseMessageByThirdPush(intent: Intent): String? {

        //解析注册的解析,如果注册解析能解析出来,优先使用
        MessageParseManager.registerMessageParses.find {
            it.parseMessageFromIntent(intent) != null
        }?.let {
            PushLogger.i("parse Message by register parse: ${it.getMessageSource()}")
            return it.parseMessageFromIntent(intent)
        }

        //默认解析
        MessageParseManager.defaultMessageParses.find {
            it.parseMessageFromIntent(intent) != null
        }?.let {
            PushLogger.i("parse Message by default parse: ${it.getMessageSource()}")
            return it.parseMessageFromIntent(intent)
        }

        PushLogger.i("can not parse Message by any parse")
        return null
    }

    /**
     * Combines app id, package name, SDK version and device id with the system-notification-click
     * status. The upload runs asynchronously inside updateClick, so this returns at once.
     */
    private fun updateMessageStatus(context: Context, messageId: String) {
        updateClick(
            UpdateClickStatusBean(
                appId = PushCommonUtil.getAppId(context),
                packageName = PushCommonUtil.getPackageName(context),
                version = PushCommonConfig.VERSION,
                deviceToken = PushCommonUtil.getDeviceId(context),
                status = NotificationClickType.SYSTEM_NOTIFICATION_CLICK.type,
                msgId = messageId
            )
        )
    }


    /**
     * 消息处理
     */
    abstract fun onMessage(notifyId: Int, title: String, summary: String, extra: String)
}
